/*
 * Turns the store's selected subtitle track into SubtitleTrackChanged and SubtitleChanged events,
 * watching the local track while disconnected and the remote track while connected. The init block
 * collects the connection state and, on each Connected or Disconnected value, cancels one
 * collector job and launches the other; other states change nothing. Both collectors share
 * previousSelectedTrack, so the first event after a switch compares against the last track seen in
 * the other mode. dispose cancels the main scope and with it every collector launched in it.
 */
package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.store.SourceStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class SelectedSubtitleTrackProcessor(
    private val store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
    private val trackSelector: CodecPriorityTrackSelector,
    scopeProvider: ScopeProvider,
) : Disposable {

    private val scope = scopeProvider.createMainScope()
    /**
     * Last track seen by the local collector only; remote updates leave it unchanged.
     */
    private var localSelectedTrack: SubtitleTrack? = null
    /**
     * Last track handled by either mode, passed as the previous track of the next event.
     */
    private var previousSelectedTrack: SubtitleTrack? = null
    private var remoteSelectionJob: Job? = null
    private var localSelectionJob: Job? = null

    init {
        // Switches between remote and local track processing whenever the connection state changes
        scope.launch {
            store.playerStore.connection.connectionState.flow.collect {
                if (it == ConnectionState.Connected) {
                    localSelectionJob?.cancel()
                    // The local collector is cancelled before the remote one starts, so local
                    // track updates stop producing events while connected.
                    remoteSelectionJob = scope.launch { continuouslyProcessRemoteSelectedSubtitleTrack() }
                } else if (it == ConnectionState.Disconnected) {
                    remoteSelectionJob?.cancel()
                    localSelectionJob = scope.launch { continuouslyProcessLocalSelectedSubtitleTrack() }
                }
            }
        }
    }

    private suspend fun continuouslyProcessLocalSelectedSubtitleTrack() {
        store.getState().localSubtitleTrack.flow.collect { track ->
            if (track != localSelectedTrack) {
                // Only a changed local track resets the selector's selection; the same track
                // emitted again does not.
                trackSelector.invalidateSelection()
            }

            // Forced tracks are reported as no selection
            val nonForcedPreviousTrack = previousSelectedTrack.takeUnless { it?.isForced == true }
            // Example: going from a forced track to null maps both sides to null, so
            // notifySubtitleTrackChanged emits nothing.
            val nonForcedNewTrack = track.takeUnless { it?.isForced == true }
            notifySubtitleTrackChanged(nonForcedPreviousTrack, nonForcedNewTrack)

            // The raw track, forced or not, is stored, so the next comparison masks it again.
            previousSelectedTrack = track
            localSelectedTrack = track
        }
    }

    private suspend fun continuouslyProcessRemoteSelectedSubtitleTrack() {
        store.getState().remoteSubtitleTrack.flow.collect { track ->
            notifySubtitleTrackChanged(previousSelectedTrack, track)
            previousSelectedTrack = track
        }
    }

    private fun notifySubtitleTrackChanged(
        previousSelectedTrack: SubtitleTrack?,
        newSelectedTrack: SubtitleTrack?,
    ) {
        // Equal tracks, including two nulls, produce no events.
        if (previousSelectedTrack == newSelectedTrack) {
            return
        }
        // Both events carry the same pair of tracks, and SubtitleTrackChanged is emitted before
        // SubtitleChanged.
        eventEmitter.emit(SourceEvent.SubtitleTrackChanged(previousSelectedTrack, newSelectedTrack))

        eventEmitter.emit(SourceEvent.SubtitleChanged(previousSelectedTrack, newSelectedTrack))
    }

    override fun dispose() {
        scope.cancel()
    }
}
