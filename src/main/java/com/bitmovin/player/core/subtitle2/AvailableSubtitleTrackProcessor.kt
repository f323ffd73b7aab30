/*
 * Watches the subtitle tracks a source offers and turns each change into added, removed and
 * changed events. Connection state picks the feed. While connected, only the remote tracks are
 * followed. While disconnected, the local tracks plus the remote tracks of the matching period are
 * followed. Each new list is compared with the stored lists before they are overwritten, so events
 * always describe the step from the last update. All work runs in one main scope, which dispose
 * cancels.
 */
package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.store.SourceStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

// This class emits events for the available subtitle track list
internal class AvailableSubtitleTrackProcessor(
    scopeProvider: ScopeProvider,
    private val store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
) :
    Disposable {
    private val scope = scopeProvider.createMainScope()
    /**
     * After an update, one of these two lists is set to empty, depending on which feed ran last.
     */
    private var localTracks: List<SubtitleTrack> = emptyList()
    private var remoteTracks: List<SubtitleTrack> = emptyList()
    private var localJob: Job? = null
    private var remoteJob: Job? = null

    /**
     * The list from the previous update, which each new list is compared against.
     */
    private val allTracks
        get() = localTracks + remoteTracks

    init {
        scope.launch {
            store.playerStore.connection.connectionState.flow.collect {
                when (it) {
                    ConnectionState.Connected -> {
                        // Stopping the local feed means only the remote one writes the stored
                        // lists from now on.
                        localJob?.cancel()
                        remoteJob = scope.launch {
                            continuouslyProcessRemoteSubtitleTracks()
                        }
                    }

                    ConnectionState.Disconnected -> {
                        remoteJob?.cancel()
                        localJob = scope.launch {
                            continuouslyProcessLocalSubtitleTracks()
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    private fun emitTrackChanges(newTracks: List<SubtitleTrack>) {
        // Forced tracks never appear in any event. List minus drops every equal element. For
        // example, old [A, B] and new [B, C] give removed [A] and added [C].
        val removedTracks = allTracks.filter { !it.isForced } - newTracks.filter { !it.isForced }
        val addedTracks = newTracks.filter { !it.isForced } - allTracks.filter { !it.isForced }

        // All removal events come before additions, and each new-style event batch comes before
        // its deprecated counterpart.
        removedTracks.forEach {
            eventEmitter.emit(SourceEvent.SubtitleTrackRemoved(it))
        }
        removedTracks.forEach {
            @Suppress("DEPRECATION")
            eventEmitter.emit(SourceEvent.SubtitleRemoved(it))
        }

        addedTracks.forEach {
            eventEmitter.emit(SourceEvent.SubtitleTrackAdded(it))
        }
        addedTracks.forEach {
            @Suppress("DEPRECATION")
            eventEmitter.emit(SourceEvent.SubtitleAdded(it))
        }

        // The change event is sent only when something was added or removed. At this point
        // allTracks still holds the old lists, because callers store the new ones afterwards.
        if (removedTracks.isNotEmpty() || addedTracks.isNotEmpty()) {
            eventEmitter.emit(SourceEvent.SubtitleTracksChanged(allTracks.filter { !it.isForced }, newTracks.filter { !it.isForced }))
        }
    }

    /**
     * While disconnected, the remote tracks of the period matching the current source are added to
     * the local ones.
     */
    private suspend fun continuouslyProcessLocalSubtitleTracks() = combine(
        store.getState().trackGroupPeriodId.flow,
        store.getState().localSubtitleTracks.flow,
        store.getState().remoteSubtitleTracksByPeriod.flow,
    ) { sourceId, localTracks, remoteTracksByPeriod ->
        val remoteTracks = remoteTracksByPeriod[
            remoteTracksByPeriod.keys.firstOrNull { it.matchesId(sourceId) }
        ] ?: emptyList()
        localTracks + remoteTracks
    }.collect {
        // The comparison has to run before the fields below are replaced.
        emitTrackChanges(it)
        localTracks = it
        // The merged list already includes the matching remote tracks, so all of them are kept in
        // localTracks.
        remoteTracks = emptyList()
    }

    private suspend fun continuouslyProcessRemoteSubtitleTracks() {
        store.getState().remoteSubtitleTracks.flow.collect {
            emitTrackChanges(it)
            localTracks = emptyList()
            remoteTracks = it
        }
    }

    override fun dispose() {
        // Cancelling the scope also ends the connection collector and any feed jobs launched in
        // it.
        scope.cancel()
    }
}
