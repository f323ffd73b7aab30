/*
 * Offline warning codes from 4900 upward, carried by OfflineEvent.Warning.
 */
package com.bitmovin.player.api.deficiency

enum class OfflineWarningCode(override val value: Int) : WarningCode {
    General(4900),
    DrmGeneral(4901),
    DrmLicenseReleaseFailed(4902),
}
