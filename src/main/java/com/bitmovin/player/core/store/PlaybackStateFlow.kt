package com.bitmovin.player.core.store

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.isActive
import kotlinx.coroutines.flow.collectLatest

/**
 * The playback state held by the [PlayerStore] and the changes of the active source.
 */
internal object PlaybackStateFlow {
    /** Puts playback back to [PlaybackState.Initial]; that state has no event of its own. */
    fun reset(store: PlayerStore, eventEmitter: PlayerEventEmitter) {
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Initial))
    }

    /**
     * Puts playback in [PlaybackState.Play] and emits Play, or with [isUserPausing] in
     * [PlaybackState.Paused] and emits Paused, at the store's current time. Asking for the state
     * that playback is already in emits nothing.
     */
    fun emitPlaybackState(store: PlayerStore, eventEmitter: PlayerEventEmitter, isUserPausing: Boolean = false) {
        val state = store.playbackState.state.value
        val time = store.playbackState.currentTime.value
        if (isUserPausing) {
            if (!state.isActive()) return
            store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Paused))
            eventEmitter.emit(PlayerEvent.Paused(time))
        } else {
            if (state.isActive()) return
            store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Play))
            eventEmitter.emit(PlayerEvent.Play(time))
        }
    }

    /**
     * Calls [action] with the id of each active source, cancelling the call for the previous one
     * when the active source changes. An empty playlist ("") is skipped.
     */
    suspend fun collectLatest(playbackState: PlaybackStateValues, action: suspend (String) -> Unit) {
        playbackState.activeSourceId.flow.collectLatest { if (it.isNotEmpty()) action(it) }
    }
}
