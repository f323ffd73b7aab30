/*
 * Resolves a deficiency code to a localized message. The code's value is looked up in the error
 * map or the warning map, depending on whether the code is an ErrorCode or a WarningCode. The
 * string resource is then read through a Context, and the numbered placeholders are filled from
 * the replacements in order. Codes that are neither errors nor warnings, or have no mapped value,
 * give an empty string.
 */
package com.bitmovin.player.core.messages

import android.content.Context
import com.bitmovin.player.api.deficiency.DeficiencyCode
import com.bitmovin.player.api.deficiency.ErrorCode
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.deficiency.WarningCode
import com.bitmovin.player.core.R

internal object DeficiencyMessages {

    /**
     * Keyed by the code's value rather than the enum constant, so player, source and offline codes
     * share one key space; in mapOf a repeated key keeps its last entry. Some codes share one
     * resource, such as drm_general.
     */
    private val errorResourceIds = mapOf(
        PlayerErrorCode.General.value to R.string.player_general_error,
        PlayerErrorCode.LicenseKeyNotFound.value to R.string.license_key_not_found,
        PlayerErrorCode.LicenseAuthenticationFailed.value to R.string.license_authentication_failed,
        SourceErrorCode.General.value to R.string.source_general_error,
        SourceErrorCode.DrmGeneral.value to R.string.drm_general,
        SourceErrorCode.DrmUnsupported.value to R.string.drm_unsupported,
        SourceErrorCode.DrmRequestFailed.value to R.string.drm_request_failed,
        SourceErrorCode.DrmKeyExpired.value to R.string.drm_key_expired,
        OfflineErrorCode.General.value to R.string.offline_general_error,
        OfflineErrorCode.DownloadFailed.value to R.string.offline_download_failed,
        OfflineErrorCode.InsufficientStorage.value to R.string.offline_insufficient_storage,
        OfflineErrorCode.FileAccessDenied.value to R.string.file_access_denied,
        OfflineErrorCode.FolderLocked.value to R.string.folder_locked,
        OfflineErrorCode.DeadLock.value to R.string.dead_lock,
        OfflineErrorCode.NoOptionsAvailable.value to R.string.no_options_available,
        OfflineErrorCode.DrmGeneral.value to R.string.drm_general,
        OfflineErrorCode.DrmUnsupported.value to R.string.drm_unsupported,
    )

    private val warningResourceIds = mapOf(
        PlayerWarningCode.General.value to R.string.player_general_warning,
        SourceWarningCode.UnsupportedCodecOrFormat.value to R.string.unsupported_codec_or_format,
        SourceWarningCode.ThumbnailLoadingFailed.value to R.string.thumbnail_loading_failed,
        SourceWarningCode.ThumbnailParsingFailed.value to R.string.thumbnail_parsing_failed,
        SourceWarningCode.SubtitleLoadingFailed.value to R.string.subtitle_loading_failed,
        SourceWarningCode.SubtitleParsingFailed.value to R.string.subtitle_parsing_failed,
        SourceWarningCode.MetadataParsingFailed.value to R.string.metadata_parsing_failed,
        SourceWarningCode.DrmSecurityLevelEnforcementFailed.value to R.string.drm_security_level_enforcement_failed,
        OfflineWarningCode.General.value to R.string.offline_general_warning,
    )

    /**
     * Each replacement swaps every "{{i}}" for the parameter at index i. For example, "Failed
     * {{0}} at {{1}}" with ["x", "y"] gives "Failed x at y". Placeholders without a replacement
     * stay literal, and extra replacements are ignored.
     */
    private fun Context.formatResource(resId: Int, replacements: List<String>): String {
        return replacements.foldIndexed(getString(resId)) { index, acc, parameter ->
            acc.replace("{{$index}}", parameter)
        }
    }

    /**
     * Vararg replacements are copied to a list so they map to placeholder indices in order.
     */
    fun getMessage(context: Context, deficiencyCode: DeficiencyCode, vararg replacements: String): String =
        when (deficiencyCode) {
            is ErrorCode -> errorResourceIds[deficiencyCode.value]
            is WarningCode -> warningResourceIds[deficiencyCode.value]
            else -> null
        }?.let { context.formatResource(it, replacements.toList()) } ?: ""
}
