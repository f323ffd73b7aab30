package com.bitmovin.player.core.drm3

import com.bitmovin.media3.datasource.p_2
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
        DrmLogger.logger.c("DRM Session error: ", error)
        // A p_2.f_2 error passes its k field as detail, and expired keys pass no detail. Any other
        // error passes its message, or empty text when it has none.
        when (error) {
            is p_2.f_2 ->
                deficiencyService.emitError(
                    message = SourceErrorCode.DrmRequestFailed,
                    exception = error,
                    error.k.toString(),
                )

            is KeysExpiredException ->
                deficiencyService.emitError(
                    message = SourceErrorCode.DrmKeyExpired,
                    exception = error,
                )

            else ->
                deficiencyService.emitError(
                    message = SourceErrorCode.DrmGeneral,
                    exception = error,
                    error.message ?: "",
                )
        }
    }
}
