/*
 * Turns cues from the current source's metadata track into PlayerEvent.Metadata emissions, and
 * keeps that track's enabled state and position in step with player events. Construction attaches
 * a relay to the ExoPlayer adapter and enables the current source's track. Seek and time-shift
 * start events disable the track, and the matching finished events re-enable it at the store's
 * current time. The awaitingStart flag makes the first Playing event after construction, a
 * playlist transition or the end of playback apply its time. TimeChanged events advance the track
 * on the main scope until dispose unregisters the handlers.
 */
package com.bitmovin.player.core.metadata

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.track.MetadataEventRelayFactory
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.media.MetadataTrack
import com.bitmovin.player.core.util.secondsToTimestamp
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DefaultMetadataService(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val sourceProvider: SourceProvider,
    private val exoPlayer: ExoPlayerAdapter,
) : Disposable {
    /**
     * The same relay object serves as both the player listener and the metadata-decoded callback;
     * its stored values are cleared on each playlist transition.
     */
    private val listener = MetadataEventRelayFactory.newInstance(scopeProvider, store, sourceProvider, eventEmitter, exoPlayer)
    private val scope = scopeProvider.createMainScope()

    /**
     * True until a playback time has been applied, and set again when playback finishes or the
     * playlist moves to another source, so the next Playing event reapplies its time.
     */
    private var awaitingStart: Boolean = true

    init {
        exoPlayer.addListener(listener)
        exoPlayer.addMetadataDecodedCallback(listener)
        // There is no previous track at construction, so only the current source's track, if any,
        // gets the cue callback and is enabled.
        switchMetadataTrack(null, currentTrack())

        eventEmitter.on(PlayerEvent.PlaylistTransition::class, ::onPlaylistTransition)
        eventEmitter.on(PlayerEvent.Playing::class, ::onPlaying)
        eventEmitter.on(PlayerEvent.TimeShifted::class, ::onTimeShifted)
        eventEmitter.on(PlayerEvent.TimeShift::class, ::onTimeShift)
        eventEmitter.on(PlayerEvent.Seeked::class, ::onSeeked)
        eventEmitter.on(PlayerEvent.Seek::class, ::onSeek)
        eventEmitter.on(PlayerEvent.PlaybackFinished::class, ::onPlaybackFinished)
        eventEmitter.on(PlayerEvent.TimeChanged::class, ::onTimeChanged)
    }

    private fun onMetadataEncountered(time: Long, metadataHolder: MetadataHolder) {
        // The time argument is not used; only the holder's metadata and type go into the event.
        eventEmitter.emit(PlayerEvent.Metadata(metadataHolder.metadata, metadataHolder.type))
    }

    private fun onPlaybackFinished(event: PlayerEvent.PlaybackFinished) {
        currentTrack()?.reset()
        awaitingStart = true
    }

    private fun onPlaying(event: PlayerEvent.Playing) {
        // Only react while no playback time has been applied yet.
        if (!awaitingStart) return
        applyPlaybackTime(event.time)
    }

    private fun onPlaylistTransition(event: PlayerEvent.PlaylistTransition) {
        // Both casts assume InternalSource; any other Source implementation throws
        // ClassCastException here.
        val from = (event.from as InternalSource).metadataTrack
        val to = (event.to as InternalSource).metadataTrack
        switchMetadataTrack(from, to)
        awaitingStart = true
        listener.clearValues()
    }

    private fun onSeek(event: PlayerEvent.Seek) {
        disableTrack()
    }

    private fun onSeeked(event: PlayerEvent.Seeked) {
        // The time is read from the store, not the event, so the track resumes at the position
        // reached by the seek.
        applyPlaybackTime(store.playbackState.currentTime.value)
    }

    private fun onTimeChanged(event: PlayerEvent.TimeChanged) {
        currentTrack()?.let { track ->
            scope.launch {
                // The event time is in seconds and is converted by secondsToTimestamp before
                // reaching the track.
                track.updateTime(secondsToTimestamp(event.time))
            }
        }
    }

    private fun onTimeShift(event: PlayerEvent.TimeShift) {
        disableTrack()
    }

    private fun onTimeShifted(event: PlayerEvent.TimeShifted) {
        applyPlaybackTime(store.playbackState.currentTime.value)
    }

    private fun switchMetadataTrack(old: MetadataTrack<MetadataHolder>?, new: MetadataTrack<MetadataHolder>?) {
        if (old != null) {
            // Detach the callback before resetting the old track.
            old.setOnCueEntered(null)
            old.reset()
        }
        if (new != null) {
            new.setOnCueEntered(::onMetadataEncountered)
            new.enable()
        }
    }

    /**
     * Sets the passed playback time on the [currentTrack] to begin monitoring cue metadata.
     * Can also be 'null' if there is no time information to begin with.
     */
    private fun applyPlaybackTime(time: Double?) {
        // Cleared first so that later Playing events leave the track's position alone.
        awaitingStart = false

        // With no time, the track is only enabled and keeps its current position.
        if (time == null) {
            currentTrack()?.enable()
        } else {
            currentTrack()?.enable()
            currentTrack()?.setPlaybackTime(secondsToTimestamp(time))
        }
    }

    /**
     * Called at the start of a seek or time shift; the track stays disabled until the matching
     * Seeked or TimeShifted handler enables it again.
     */
    private fun disableTrack() {
        currentTrack()?.disable()
    }

    /**
     * Null when no source is current or the source has no metadata track, and every caller then
     * skips the track.
     */
    private fun currentTrack(): MetadataTrack<MetadataHolder>? = sourceProvider.currentSource?.metadataTrack

    override fun dispose() {
        // The relay and the coroutine scope are shut down before the relay is detached from the
        // adapter and the event handlers are unregistered.
        listener.dispose()
        scope.cancel()

        exoPlayer.removeMetadataDecodedCallback(listener)
        exoPlayer.removeListener(listener)

        eventEmitter.off(::onPlaylistTransition)
        eventEmitter.off(::onPlaying)
        eventEmitter.off(::onTimeShifted)
        eventEmitter.off(::onTimeShift)
        eventEmitter.off(::onSeeked)
        eventEmitter.off(::onSeek)
        eventEmitter.off(::onPlaybackFinished)
        eventEmitter.off(::onTimeChanged)
    }
}
