/*
 * Error codes of offline work, numbered from 4000 upward; OfflineEvent.Error carries one with its
 * message.
 */
package com.bitmovin.player.api.deficiency

enum class OfflineErrorCode(override val value: Int) : ErrorCode {
    General(4000),
    DownloadFailed(4001),
    InsufficientStorage(4002),
    FileAccessDenied(4003),
    FolderLocked(4004),
    DeadLock(4005),
    NoOptionsAvailable(4006),
    DrmGeneral(4007),
    DrmUnsupported(4008),
}
