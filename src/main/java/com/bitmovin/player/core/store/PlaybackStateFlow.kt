package com.bitmovin.player.core.store

import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.playback.PlaybackState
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
     * Calls [action] with the id of each active source, cancelling the call for the previous one
     * when the active source changes. An empty playlist ("") is skipped.
     */
    suspend fun collectLatest(playbackState: PlaybackStateValues, action: suspend (String) -> Unit) {
        playbackState.activeSourceId.flow.collectLatest { if (it.isNotEmpty()) action(it) }
    }
}
