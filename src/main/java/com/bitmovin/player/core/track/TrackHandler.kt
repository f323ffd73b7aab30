package com.bitmovin.player.core.track

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.audio.AvailableAudioProcessor
import com.bitmovin.player.core.connection.isSourceLoaded
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.source.SourceSubscription
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.store.availableAudioTracks
import com.bitmovin.player.core.store.currentPeriodKey
import com.bitmovin.player.core.store.subtitleTracks
import com.bitmovin.player.core.subtitle2.AvailableSubtitleTrackProcessor
import com.bitmovin.player.core.subtitle2.ForcedSubtitleTrackProcessor
import com.bitmovin.player.core.subtitle2.SelectedSubtitleTrackProcessor
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getAudioQualities
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getVideoQualities

/**
 * The player's track selection: each source's tracks and selections live in the [store]; [attach]
 * joins a source's track parts, which emit its track events, and the player's reads and selections
 * go to the active source (none while the playlist is empty). The engine's [trackSelector] chooses
 * the tracks of each source.
 */
internal class TrackHandler(
    private val store: PlayerStore,
    private val trackSelector: CodecPriorityTrackSelector,
    private val scopeProvider: ScopeProvider,
) {
    /**
     * Joins the track parts of source [sourceId]: the side-loaded subtitle tracks of its [config]
     * become the source's own, and its subtitle and audio events go to [eventEmitter]. Disposing the result
     * stops them.
     */
    fun attach(sourceId: String, config: SourceConfig, eventEmitter: SourceEventEmitter): SourceSubscription {
        val sourceStore = SourceStore(store, sourceId)
        store.dispatch(SourceStoreActions.SubtitleTracksChangedAction(sourceId, config.subtitleTracks.toList()))
        val parts = listOf(
            AvailableSubtitleTrackProcessor(scopeProvider, sourceStore, eventEmitter),
            SelectedSubtitleTrackProcessor(sourceStore, eventEmitter, trackSelector, scopeProvider),
            ForcedSubtitleTrackProcessor(sourceId, sourceStore, scopeProvider),
            AvailableAudioProcessor(scopeProvider, sourceStore, eventEmitter),
        )
        return object : SourceSubscription {
            override fun dispose() = parts.forEach { it.dispose() }
        }
    }

    private val activeSourceId: String?
        get() = store.playbackState.activeSourceId.value.ifEmpty { null }

    private val session: PlaybackSession?
        get() = activeSourceId?.let { store.get(PlaybackSession::class, it) }

    private val isRemote: Boolean
        get() = store.connection.connectionState.value.isSourceLoaded

    private fun controller(): TrackSelectionController? =
        activeSourceId?.let { DefaultTrackSelectionController(it, SourceStore(store, it)) }

    val availableSubtitles: List<SubtitleTrack>
        get() = session?.let { if (isRemote) it.remoteSubtitleTracks.value else it.subtitleTracks() } ?: emptyList()

    val subtitle: SubtitleTrack?
        get() = session?.let { if (isRemote) it.remoteSubtitleTrack.value else it.localSubtitleTrack.value }

    val availableAudioTracks: List<AudioTrack>
        get() = session?.let { if (isRemote) it.remoteAudioTracks.value else it.availableAudioTracks } ?: emptyList()

    val audio: AudioTrack?
        get() = session?.let {
            if (isRemote) it.remoteAudioTrack.value else it.selectedAudio.value.let { selections -> selections[it.currentPeriodKey(selections)] }?.audioTrack
        }

    val availableAudioQualities: List<AudioQuality>
        get() = session?.let { getAudioQualities(it, it.trackGroupPeriodId.value) } ?: emptyList()

    val availableVideoQualities: List<VideoQuality>
        get() = session?.let { getVideoQualities(it, it.trackGroupPeriodId.value) } ?: emptyList()

    val audioQuality: AudioQuality?
        get() = session?.audioQuality?.value

    val videoQuality: VideoQuality?
        get() = session?.videoQuality?.value

    /** Selects subtitle [trackId] of the active source; null selects none, an unknown id nothing. */
    fun setSubtitle(trackId: String?) {
        controller()?.setSubtitleTrack(trackId)
    }

    fun setAudio(trackId: String) {
        controller()?.setAudioTrack(trackId)
    }

    fun setAudioQuality(qualityId: String) {
        controller()?.setAudioQuality(qualityId)
    }

    fun setVideoQuality(qualityId: String) {
        controller()?.setVideoQuality(qualityId)
    }
}
