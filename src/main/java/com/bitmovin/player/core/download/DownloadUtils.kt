/*
 * Shared helpers for offline sources: mapping media3 download state codes to option entry states,
 * building request ids from stream keys and a content prefix, and building an option set that
 * holds one video entry.
 */
package com.bitmovin.player.core.download

import android.os.Handler
import android.os.HandlerThread
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.api.offline.options.VideoOfflineOptionEntry
import com.bitmovin.player.core.offline.OfflineContentUtils
import com.bitmovin.player.core.options.ThumbnailOptionEntry
import com.bitmovin.player.core.options.VideoOptionEntry
import com.bitmovin.player.offline.OfflineContent
import java.util.UUID

internal fun createHandler(handlerThread: HandlerThread): Handler {
    return Handler(handlerThread.looper)
}

/**
 * Precondition: videoOptions holds at least one entry and the first is a VideoOfflineOptionEntry;
 * otherwise indexing or the cast throws.
 */
internal fun getVideoAction(offlineContentOptions: OfflineContentOptions) =
    (offlineContentOptions.videoOptions[0] as VideoOfflineOptionEntry).action

/**
 * Queued and restarting both map to Suspended. Stopped and any unknown code map to NotDownloaded.
 */
internal fun stateFromCode(code: Int): OfflineOptionEntryState {
    return when (code) {
        Download.STATE_QUEUED,
        Download.STATE_RESTARTING -> OfflineOptionEntryState.Suspended
        Download.STATE_STOPPED -> OfflineOptionEntryState.NotDownloaded
        Download.STATE_REMOVING -> OfflineOptionEntryState.Deleting
        Download.STATE_DOWNLOADING -> OfflineOptionEntryState.Downloading
        Download.STATE_COMPLETED -> OfflineOptionEntryState.Downloaded
        Download.STATE_FAILED -> OfflineOptionEntryState.Failed
        else -> OfflineOptionEntryState.NotDownloaded
    }
}

// A failed state is kept when the download is queued again
fun mapState(oldState: OfflineOptionEntryState, code: Int): OfflineOptionEntryState {
    // Example: Failed with STATE_QUEUED stays Failed, while Downloading with STATE_QUEUED becomes
    // Suspended.
    return if (oldState == OfflineOptionEntryState.Failed && code == Download.STATE_QUEUED) {
        OfflineOptionEntryState.Failed
    } else stateFromCode(code)
}

/**
 * Builds one video entry with a fresh random id, unset format fields, StreamKey(0, 0, 0) and the
 * given state, with no audio or text entries. Ids differ between calls.
 */
internal fun createSingleVideoOptions(
    state: OfflineOptionEntryState,
    thumbnailEntry: ThumbnailOptionEntry?
): OfflineContentOptions {
    val videoEntry = VideoOptionEntry(
        UUID.randomUUID().toString(),
        Format.NO_VALUE,
        null,
        null,
        null,
        Format.NO_VALUE,
        Format.NO_VALUE,
        Format.NO_VALUE.toFloat(),
        StreamKey(0, 0, 0),
        state
    )

    return OfflineContentOptions(
        listOf(videoEntry),
        emptyList(),
        emptyList(),
        thumbnailEntry
    )
}

internal fun buildId(id: String, content: OfflineContent): String {
    return buildContentId(id, content)
}

internal fun keyFor(streamKey: StreamKey): String {
    return formatStreamKey(streamKey)
}

private fun formatStreamKey(streamKey: StreamKey): String {
    // Example: period 0, group 2, stream 1 gives "0:2:1".
    return "${streamKey.periodIndex}:${streamKey.groupIndex}:${streamKey.streamIndex}"
}

private fun buildContentId(id: String, content: OfflineContent): String {
    return OfflineContentUtils.getContentIdPrefix(content) + id
}
