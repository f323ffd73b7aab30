/*
 * Turns each current time in the store into a TimeChanged event, collected on a main scope from
 * the scope provider. Collection starts at construction and stops when dispose cancels the scope.
 */
package com.bitmovin.player.core.time

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.store.PlayerStore
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Emits [PlayerEvent.TimeChanged] with each new current time of the store while playback is active. */
internal class TimeChangedEmitter(
    scopeProvider: ScopeProvider,
    store: PlayerStore,
    eventEmitter: PlayerEventEmitter,
) : Disposable {
    private val scope = scopeProvider.createMainScope()

    init {
        scope.launch {
            store.playbackState.currentTime.flow.collect {
                // The StateFlow delivers its latest value first and skips equal values. Times that
                // arrive while playback is not active are dropped, not queued.
                if (store.playbackState.state.value.isActive()) eventEmitter.emit(PlayerEvent.TimeChanged(it))
            }
        }
    }

    override fun dispose() {
        scope.cancel()
    }
}
