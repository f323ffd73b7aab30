/*
 * Turns source-store state into audio track and quality events, diffing each new snapshot against
 * the last one it saw. A collector on the connection state switches between two jobs: one reads
 * remote tracks and the selected remote track, the other reads the active local period's qualities
 * and selection. Each job first passes the new track map and selected track to updateTracks, which
 * diffs against the stored fields. Only afterwards does it overwrite tracks, trackQualities and
 * qualities, so the next diff starts from this snapshot. Disposing cancels the shared scope and
 * with it every job.
 */
package com.bitmovin.player.core.audio

import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.event.SourceEventEmitter

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class AvailableAudioProcessor(
    scopeProvider: ScopeProvider,
    private val store: SourceStore,
    private val eventEmitter: SourceEventEmitter
) : Disposable {

    private val scope = scopeProvider.createMainScope()

    /**
     * Remote tracks from the last remote snapshot; empty while in local mode.
     */
    private var tracks: List<AudioTrack> = listOf()
    private var qualities: List<AudioQuality> = listOf()
    private var connectedJob: Job? = null
    private var disconnectedJob: Job? = null
    /**
     * Local tracks with their qualities from the last local snapshot; empty while in remote mode.
     */
    private var trackQualities: Map<AudioTrack, List<AudioQuality>> = mapOf()

    init {
        // While connected, remote audio tracks are processed; otherwise the local audio of the active period.
        scope.launch {
            store.playerStore.connection.connectionState.flow.collect {
                when (it) {
                    ConnectionState.Connected -> {
                        disconnectedJob?.cancel()
                        connectedJob = scope.launch { collectRemoteTracks() }
                    }

                    ConnectionState.Disconnected -> {
                        connectedJob?.cancel()
                        disconnectedJob = scope.launch { collectPlaybackState() }
                    }
                }
            }
        }
    }

    private suspend fun collectPlaybackState() {
        combine(
            store.getState().trackGroupPeriodId.flow,
            store.getState().availableAudioQualities.flow,
            store.getState().selectedAudio.flow,
        ) { periodId, qualitiesByPeriod, selectionsByPeriod ->
            val activePeriod = qualitiesByPeriod.keys.find { it.matchesId(periodId) }
            // Without a period matching periodId the map is empty, so updateTracks reports every
            // earlier track as removed.
            val tracks = activePeriod?.let { qualitiesByPeriod[it] } ?: emptyMap()
            val audioSelection = activePeriod?.let { selectionsByPeriod[it] }
            Pair(tracks, audioSelection)
        }.collect {
            val (tracks, audioSelection) = it
            updateTracks(tracks, audioSelection?.audioTrack)
            trackQualities = tracks
            this.tracks = listOf()
            // This is kept in step with the list updateQualities just diffed, so the next call
            // compares against it.
            qualities = audioSelection?.let { tracks[it.audioTrack] } ?: listOf()
        }
    }

    private suspend fun collectRemoteTracks() {
        combine(
            store.getState().remoteAudioTracks.flow,
            store.getState().remoteAudioTrack.flow
        ) { tracks, audioTrack ->
            Pair(tracks, audioTrack)
        }.collect {
            val (tracks, audioSelection) = it
            // Remote tracks carry no qualities, so each one maps to an empty list and any earlier
            // local qualities get reported as removed.
            updateTracks(tracks.associate { track -> track to listOf<AudioQuality>() }, audioSelection)
            trackQualities = mapOf()
            this.tracks = tracks
            qualities = listOf()
        }
    }

    private fun getTrackQualityMap(): Map<AudioTrack, List<AudioQuality>> {
        // Only one of the two fields is non-empty after each snapshot, so this is the track map of
        // whichever mode ran last.
        val combinedQualities = trackQualities + tracks.associateWith { listOf<AudioQuality>() }
        return combinedQualities
    }

    private fun updateQualities(newQualities: List<AudioQuality>) {
        val removedQualities = qualities.minus(newQualities)
        val addedQualities = newQualities.minus(qualities)
        removedQualities.forEach {
            eventEmitter.emit(SourceEvent.AudioQualityRemoved(it))
        }
        addedQualities.forEach {
            eventEmitter.emit(SourceEvent.AudioQualityAdded(it))
        }
        if (removedQualities.any() || addedQualities.any()) {
            // qualities still holds the old list here, because callers overwrite it only after
            // updateTracks returns.
            eventEmitter.emit(SourceEvent.AudioQualitiesChanged(qualities, newQualities))
        }
    }

    private fun updateTracks(
        qualities: Map<AudioTrack, List<AudioQuality>>,
        audioTrack: AudioTrack?
    ) {
        val oldQualities = getTrackQualityMap()
        // Example: old keys {A, B} and new keys {B, C} give A removed and C added, followed by a
        // single AudioTracksChanged.
        val removedTracks = oldQualities.keys.minus(qualities.keys)
        val addedTracks = qualities.keys.minus(oldQualities.keys)
        // Read once so every event from this diff carries the same time.
        val currentTime = store.playerStore.playbackState.currentTime.value

        removedTracks.forEach {
            eventEmitter.emit(SourceEvent.AudioTrackRemoved(it))
            eventEmitter.emit(SourceEvent.AudioRemoved(it, currentTime))
        }
        addedTracks.forEach {
            eventEmitter.emit(SourceEvent.AudioTrackAdded(it))
            eventEmitter.emit(SourceEvent.AudioAdded(it, currentTime))
        }
        if (removedTracks.any() || addedTracks.any()) {
            eventEmitter.emit(
                SourceEvent.AudioTracksChanged(
                    oldQualities.keys.toList(),
                    qualities.keys.toList()
                )
            )
        }
        // A null selection, or a track missing from the map, yields an empty list, so all current
        // qualities are reported as removed.
        updateQualities(audioTrack?.let { qualities[it] } ?: listOf())
    }

    override fun dispose() {
        scope.cancel()
    }
}
