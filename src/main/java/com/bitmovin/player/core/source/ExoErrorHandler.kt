/*
 * Listens for ExoPlayer errors from construction until dispose and turns them into deficiency
 * errors. Source errors go to the deficiency service of the source that ErrorSourceIds resolves
 * from the current timeline. Unexpected errors go to the player-wide emitter. Renderer errors go
 * to the source as DRM errors if their root cause is a MediaCodec.CryptoException, and to the
 * player otherwise. Errors whose source cannot be resolved are dropped.
 */
package com.bitmovin.player.core.source

import android.media.MediaCodec
import com.bitmovin.media3.common.PlaybackException
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.exoplayer.ExoPlaybackException
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.messages.DeficiencyEmitter
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.messages.rootCause

internal class ExoErrorHandler(
    private val deficiencyService: DeficiencyEmitter,
    private val exoPlayer: ExoPlayerAdapter,
    private val sourceProvider: SourceProvider,
) : Disposable {

    private var disposed = false

    /**
     * This property is declared above the init block, so it is already set when init registers it.
     */
    private val listener = object : Player.Listener {

        override fun onPlayerError(error: PlaybackException) {
            // Guards against callbacks that arrive after dispose has set the flag.
            if (disposed) return
            // Only ExoPlaybackException with these three types leads to an emitted error; other
            // exceptions and types pass without action.
            when (error) {
                is ExoPlaybackException -> when (error.type) {
                    ExoPlaybackException.TYPE_SOURCE -> handleSourceError(error)
                    ExoPlaybackException.TYPE_UNEXPECTED -> handleRuntimeError(error)
                    ExoPlaybackException.TYPE_RENDERER -> handleGenericError(error)
                }
            }
        }
    }

    /**
     * Returns null when the error maps to no source id or the id is not among the provider's
     * sources.
     */
    private fun resolveErrorSource(error: ExoPlaybackException): DeficiencyService? {
        val sourceId = ErrorSourceIds.resolve(error, exoPlayer.currentTimeline) ?: return null
        return sourceProvider.findSource(sourceId)?.deficiencyService
    }

    private fun handleDrmError(error: ExoPlaybackException, cause: MediaCodec.CryptoException) {
        val sourceDeficiencyService = resolveErrorSource(error) ?: return
        // An expired key gets its own code; every other crypto error code becomes DrmGeneral.
        val errorCode = if (cause.errorCode == MediaCodec.CryptoException.ERROR_KEY_EXPIRED) {
            SourceErrorCode.DrmKeyExpired
        } else {
            SourceErrorCode.DrmGeneral
        }
        sourceDeficiencyService.emitError(errorCode, cause, cause.message.orEmpty())
    }

    private fun handleGenericError(error: ExoPlaybackException) {
        // The root of the renderer exception's cause chain decides between the DRM path and the
        // general path.
        val cause = error.rendererException.rootCause()
        if (cause is MediaCodec.CryptoException) {
            handleDrmError(error, cause)
        } else {
            deficiencyService.emitError(PlayerErrorCode.General, cause, cause.message.orEmpty())
        }
    }

    private fun handleSourceError(error: ExoPlaybackException) {
        val sourceDeficiencyService = resolveErrorSource(error) ?: return
        // The emitted throwable is the source exception, while the message comes from the root
        // cause of the whole error.
        val cause = error.rootCause()
        sourceDeficiencyService.emitError(
            SourceErrorCode.General,
            error.sourceException,
            cause.message.orEmpty(),
        )
    }

    private fun handleRuntimeError(error: ExoPlaybackException) {
        deficiencyService.emitError(
            PlayerErrorCode.General,
            error.unexpectedException,
            error.unexpectedException.rootCause().message.orEmpty(),
        )
    }

    init {
        exoPlayer.addListener(listener)
    }

    override fun dispose() {
        // The flag is set before the listener is removed, so a callback already under way emits
        // nothing.
        disposed = true
        exoPlayer.removeListener(listener)
    }
}
