package com.bitmovin.player.core.messages

import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.SourceWarningCode

/** Told what step a part without an emitter of its own took (the offline licence task's notes). */
fun interface SourceInfoCallback {
    fun onInfo(message: String)
}

/** Told of an offline warning by a part without an emitter of its own (the offline licence task). */
fun interface OfflineWarningCallback {
    fun onWarning(code: OfflineWarningCode, message: String)
}

/** A source warning of offline work as an offline warning: DRM ones as DRM, the rest as general. */
internal fun SourceWarningCode.toOfflineWarningCode(): OfflineWarningCode = when (this) {
    SourceWarningCode.DrmSecurityLevelEnforcementFailed -> OfflineWarningCode.DrmGeneral
    else -> OfflineWarningCode.General
}
