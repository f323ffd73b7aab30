package com.bitmovin.player.core.drm3

import com.bitmovin.media3.datasource.HttpDataSource
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener
import com.bitmovin.media3.exoplayer.drm.KeysExpiredException
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.core.messages.DeficiencyService

internal class DrmSessionErrorHandler(
    private val deficiencyService: DeficiencyService,
) : DrmSessionEventListener {

    /**
     * Logs every DRM session manager error and reports it as a source error. windowIndex and
     * mediaPeriodId are not used.
     */
    override fun onDrmSessionManagerError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        error: Exception,
    ) {
        DrmLogger.logger.error("DRM Session error: ", error)
        // An invalid response code error passes the code as detail, and expired keys pass no
        // detail. Any other error passes its message, or empty text when it has none.
        when (error) {
            is HttpDataSource.InvalidResponseCodeException ->
                deficiencyService.emitError(
                    SourceErrorCode.DrmRequestFailed,
                    error,
                    error.responseCode.toString(),
                )

            is KeysExpiredException ->
                deficiencyService.emitError(
                    errorCode = SourceErrorCode.DrmKeyExpired,
                    data = error,
                )

            else ->
                deficiencyService.emitError(
                    SourceErrorCode.DrmGeneral,
                    error,
                    error.message ?: "",
                )
        }
    }
}
