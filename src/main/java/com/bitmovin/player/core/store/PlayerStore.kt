package com.bitmovin.player.core.store

import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.SeekEvent

/**
 * The playback state of the player; it changes only through [dispatch].
 */
internal class PlayerStore {
    val playbackState = PlaybackStateValues()

    fun dispatch(action: StoreActions) {
        val state = playbackState
        when (action) {
            is StoreActions.SeekAction -> state.seekState.set(action.seekEvent)
            is StoreActions.CurrentTimeUpdate -> state.currentTime.set(action.time)
            is StoreActions.SourceAddedAction -> {
                state.sourceIds.set(state.sourceIds.value.toMutableList().apply { add(action.index, action.sourceId) })
                // The first source added becomes the active one.
                if (state.activeSourceId.value.isEmpty()) state.activeSourceId.set(action.sourceId)
            }
            is StoreActions.SourceRemovedAction -> {
                state.sourceIds.set(state.sourceIds.value - action.sourceId)
                // Removing the active source makes the first remaining one active ("" when none is left).
                if (state.activeSourceId.value == action.sourceId) {
                    state.activeSourceId.set(state.sourceIds.value.firstOrNull() ?: "")
                }
            }
        }
    }
}

/**
 * [activeSourceId] is "" while the playlist is empty; [currentTime] is in seconds.
 */
internal class PlaybackStateValues {
    val activeSourceId = StoreValue("")
    val sourceIds = StoreValue(emptyList<String>())
    val currentTime = StoreValue(0.0)
    val state = StoreValue(PlaybackState.Initial)
    val seekState = StoreValue<SeekEvent>(SeekEvent.Idle)
}
