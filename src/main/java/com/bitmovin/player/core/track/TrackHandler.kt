package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.TrackParametersUpdaterFactory
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.audio.AvailableAudioProcessorFactory
import com.bitmovin.player.core.audio.PreferredAudioProcessorFactory
import com.bitmovin.player.core.audio.AudioTrackMapperFactory
import com.bitmovin.player.core.audio.TrackFormatMapper
import com.bitmovin.player.core.audio2.SourceAudioQualityProviderFactory
import com.bitmovin.player.core.audio2.AutoPreferredAudioQualityProcessorFactory
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.source.SourceSubscription
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.store.availableAudioTracks
import com.bitmovin.player.core.store.currentPeriodKey
import com.bitmovin.player.core.store.subtitleTracks
import com.bitmovin.player.core.subtitle2.AvailableSubtitleTrackProcessor
import com.bitmovin.player.core.subtitle2.DefaultSubtitleTrackTranslator
import com.bitmovin.player.core.subtitle2.ForcedSubtitleTrackProcessor
import com.bitmovin.player.core.subtitle2.SelectedSubtitleTrackProcessor
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getAudioQualities
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getVideoQualities
import com.bitmovin.player.core.video.AvailableVideoQualityProcessor
import com.bitmovin.player.core.video.DefaultVideoQualityTranslator
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * The player's track selection: each source's tracks and selections live in the [store]; [attach]
 * joins a source's track parts, which emit its track and quality events, and the player's reads and selections
 * go to the active source (none while the playlist is empty). The engine's [trackSelector] chooses
 * the tracks of each source among those that the [configService]'s filters offer.
 */
internal class TrackHandler(
    private val store: PlayerStore,
    private val trackSelector: CodecPriorityTrackSelector,
    private val scopeProvider: ScopeProvider,
    private val configService: ConfigService,
    private val exoPlayer: ExoPlayerAdapter,
) : TrackProvider {
    /** The engine's playing video format. */
    override val videoFormat: Format? get() = exoPlayer.videoFormat

    /**
     * Joins the track parts of source [sourceId]: the side-loaded subtitle tracks of its [config]
     * become the source's own, and its subtitle, audio and video quality events go to [eventEmitter]. Disposing the result
     * stops them. The result takes each prepared period's track groups and the engine's selections
     * for the source (from the loader) into the store; filtered tracks are reported to
     * [deficiencyService]; [trackFormatMapper] gives the audio tracks their ids.
     */
    fun attach(
        sourceId: String,
        config: SourceConfig,
        eventEmitter: SourceEventEmitter,
        sourceProvider: SourceProvider,
        deficiencyService: DeficiencyService,
        trackFormatMapper: TrackFormatMapper,
    ): SourceTracks {
        val sourceStore = SourceStore(store, sourceId)
        store.dispatch(SourceStoreActions.SubtitleTracksChangedAction(sourceId, config.subtitleTracks.toList()))
        val parts = listOf(
            AvailableSubtitleTrackProcessor(scopeProvider, sourceStore, eventEmitter),
            SelectedSubtitleTrackProcessor(sourceStore, eventEmitter, trackSelector, scopeProvider),
            ForcedSubtitleTrackProcessor(sourceId, sourceStore, scopeProvider),
            AvailableAudioProcessorFactory.newInstance(scopeProvider, sourceStore, eventEmitter),
            AvailableVideoQualityProcessor(scopeProvider, sourceStore, eventEmitter),
            // The engine selects again when the selected audio, audio quality or video quality changes;
            // going back to "auto" audio quality is recorded in the period's selection.
            PreferredAudioProcessorFactory.newInstance(sourceStore, trackSelector, scopeProvider),
            VideoQualityProcessor(sourceStore, trackSelector, scopeProvider),
            AutoPreferredAudioQualityProcessorFactory.newInstance(sourceId, sourceStore, scopeProvider),
        )
        // The engine's selections follow the tracks and qualities selected in the sources' stores.
        trackSelector.setParametersOverride(TrackParametersUpdaterFactory.newInstance(store, sourceProvider))
        val filter = ConfigTrackSelectionFilterFactory.newInstance(configService)
        // Made on the first period: the source is registered by then, and the mappers read its config.
        val periodTracks by lazy {
            DefaultTrackSelectionHandlerFactory.newInstance(
                sourceId, sourceStore, DefaultVideoQualityTranslator(filter, deficiencyService),
                DefaultSubtitleTrackTranslator(config, CaptionLabelGeneratorFactory.create()),
                AudioTrackMapperFactory.newInstance(
                    sourceId, sourceProvider, SourceAudioQualityProviderFactory.newInstance(sourceId, sourceProvider, filter, deficiencyService),
                    deficiencyService, trackFormatMapper,
                ),
                trackSelector, exoPlayer,
            )
        }
        val audioSelection = AudioSelectionUpdaterFactory.newInstance(sourceId, sourceStore, trackFormatMapper)
        return object : SourceTracks {
            override fun onTrackChanged(periodIdPair: CombinedPeriodId, trackGroups: TrackGroupArray, timeline: Timeline) =
                periodTracks.onTrackChanged(periodIdPair, trackGroups, timeline)

            override fun onTracksSelected(audioTracks: Array<ExoTrackSelection?>, sourceCombinedPeriodIdPair: CombinedPeriodId) =
                audioSelection.onTracksSelected(audioTracks, sourceCombinedPeriodIdPair)

            override fun dispose() = parts.forEach { it.dispose() }
        }
    }

    private val activeSourceId: String?
        get() = store.playbackState.activeSourceId.value.ifEmpty { null }

    private val session: PlaybackSession?
        get() = activeSourceId?.let { store.get(PlaybackSession::class, it) }

    private val isRemote: Boolean
        get() = store.connection.connectionState.value.isConnected()

    private fun controller(): TrackSelectionController? =
        activeSourceId?.let { DefaultTrackSelectionControllerFactory.newInstance(it, SourceStore(store, it)) }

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
        val session = session
        if (session == null || !isRemote) {
            controller()?.setSubtitleTrack(trackId)
            return
        }
        // On a receiver: one of the tracks it offers (the remote track processor sends it there).
        val track = session.remoteSubtitleTracks.value.find { it.id == trackId }
        if (trackId == null || track != null) store.dispatch(SourceStoreActions.RemoteSubtitleSelectedAction(session.sourceId, track))
    }

    fun setAudio(trackId: String) {
        val session = session
        if (session == null || !isRemote) {
            controller()?.setAudioTrack(trackId)
            return
        }
        val track = session.remoteAudioTracks.value.find { it.id == trackId } ?: return
        store.dispatch(SourceStoreActions.RemoteAudioTrackSelectedAction(session.sourceId, track))
    }

    fun setAudioQuality(qualityId: String) {
        controller()?.setAudioQuality(qualityId)
    }

    fun setVideoQuality(qualityId: String) {
        controller()?.setVideoQuality(qualityId)
    }
}

/**
 * The track parts of one source: the loader gives them each prepared period's track groups and the
 * engine's selections; disposing them stops the source's track events.
 */
internal interface SourceTracks : SourceSubscription, TrackChangeCallback, TrackSelectionListener

/** The video quality's counterpart of PreferredAudioProcessor: the selector selects again when [store]'s video quality changes. */
private class VideoQualityProcessor(store: SourceStore, trackSelector: CodecPriorityTrackSelector, scopeProvider: ScopeProvider) : Disposable {
    private val scope = scopeProvider.createMainScope()

    init {
        scope.launch { store.getState().videoQuality.flow.drop(1).collect { trackSelector.invalidateSelection() } }
    }

    override fun dispose() = scope.cancel()
}
