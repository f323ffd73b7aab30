/*
 * Mirrors the store's volume state onto ExoPlayer on a main-thread coroutine scope and emits Muted
 * or Unmuted when the mute flag changes between emissions. Collection starts at construction and
 * stops when dispose cancels the scope.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.store.Volume
import com.bitmovin.player.core.store.Store
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class VolumeController(
    scopeProvider: ScopeProvider,
    private val store: Store,
    private val eventEmitter: PlayerEventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
) : Disposable {

    private val scope: CoroutineScope = scopeProvider.createMainScope()
    /**
     * Holds the previously applied value. It is null until the first emission, so the first value
     * never fires Muted or Unmuted.
     */
    private var volume: Volume? = null

    init {
        store.playerState.volume.flow
            .onEach(::processVolumeChange)
            .launchIn(scope)
    }

    private fun processVolumeChange(props: Volume) {
        if (props.isMuted) {
            exoPlayer.setVolume(0F)
            if (volume?.isMuted == false) {
                eventEmitter.emit(PlayerEvent.Muted())
            }
        } else {
            // The level is divided by 100 for ExoPlayer; for example, level 50 becomes 0.5.
            exoPlayer.setVolume(props.level / 100F)
            if (volume?.isMuted == true) {
                eventEmitter.emit(PlayerEvent.Unmuted())
            }
        }

        // Stored after the comparison so the next emission is checked against this one.
        volume = props
    }

    override fun dispose() {
        // Cancelling ends the flow collection, and the scope cannot be reused afterwards.
        scope.cancel()
    }
}
