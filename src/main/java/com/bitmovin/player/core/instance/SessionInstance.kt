package com.bitmovin.player.core.instance

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.core.loader.SourceProviderFactory
import android.view.ViewGroup
import com.bitmovin.media3.common.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.ads.AdLoader
import com.bitmovin.player.core.audio2.AudioQualityManager
import com.bitmovin.player.core.audio2.DefaultAudioQualityManagerFactory
import com.bitmovin.player.core.ads.AdManager
import com.bitmovin.player.core.ads.AdPlayer
import com.bitmovin.player.core.ads.ScheduledAdItemManager
import com.bitmovin.player.core.drm3.DrmSessionErrorHandler
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.messages.DeficiencyEmitter
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.metadata.DefaultMetadataService
import com.bitmovin.player.core.session.PlaybackSessionComponent
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.DefaultSeekHandler
import com.bitmovin.player.core.source.DefaultSourceRegistry
import com.bitmovin.player.core.source.ExoErrorHandler
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.LocalSeekService
import com.bitmovin.player.core.source.LocalStartOffsetService
import com.bitmovin.player.core.source.PlaybackController
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.source.SourceSubscription
import com.bitmovin.player.core.source.StoreSourceProvider
import com.bitmovin.player.core.store.PlaybackStateFlow
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.LiveEdgeProvider
import com.bitmovin.player.core.time.SourceTimelineListener
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.wiring.VideoAdPlayerFactory
import java.util.UUID

/**
 * The playback session of one player. Loading a source config makes the session's parts: the
 * source (through [createSource]), its registry, the playback controller, the seek, error and
 * start-offset services, the audio quality manager (over the engine's [trackSelector], made with
 * [trackSelectionFactory]) and the ads of the player config, whose pre-roll holds content until it
 * ends: playback asked for meanwhile starts, with its Play, when content resumes. Unloading disposes them.
 * A source with a VR config also gets the VR parts of [createVrParts].
 */
internal class SessionInstance(
    private val context: Context,
    private val playerConfig: PlayerConfig,
    private val scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val configService: ConfigService,
    private val deficiencyEmitter: DeficiencyEmitter,
    private val exoPlayer: ExoPlayerAdapter,
    private val timeService: TimeService,
    private val liveEdgeProvider: LiveEdgeProvider,
    private val trackSelector: CodecPriorityTrackSelector,
    private val trackSelectionFactory: ExoTrackSelection.Factory,
    val adContainerLayout: ViewGroup,
    private val createVrParts: (SourceProvider) -> List<Disposable>,
    private val createSource: (id: String, sourceConfig: SourceConfig, sourceProvider: SourceProvider) -> InternalSource,
) {
    private class Session(
        val registry: DefaultSourceRegistry,
        val sourceProvider: SourceProvider,
        val playbackController: PlaybackController,
        val adManager: AdManager,
        val audioQualityManager: AudioQualityManager,
        val disposables: List<() -> Unit>,
    )

    private var session: Session? = null
    private var contentHeld = false
    private var playRequested = false

    val sourceProvider: SourceProvider?
        get() = session?.sourceProvider

    val isAd: Boolean
        get() = session?.adManager?.isAd ?: false

    /** The engine's position in seconds. */
    val currentTime: Double
        get() = exoPlayer.currentPosition / 1000.0

    /** The player's time in seconds as the store keeps it (core/time's playback time translator). */
    val playbackTime: Double
        get() = store.playbackState.currentTime.value

    /** Whether the current source plays live (false while none is loaded). */
    val isLive: Boolean
        get() = session?.playbackController?.isLive ?: false

    /** The audio quality that the engine plays (null: none yet). */
    val playbackAudioData: AudioQuality?
        get() = session?.audioQualityManager?.playbackAudioData

    /** The playback state as the store keeps it. */
    val playbackState: PlaybackState
        get() = store.playbackState.state.value

    /** The speed of the session's playback (1 while none is loaded). */
    var playbackSpeed: Float
        get() = session?.playbackController?.playbackSpeed ?: 1f
        set(speed) {
            session?.playbackController?.playbackSpeed = speed
        }

    /** The video frames dropped since the current source was loaded. */
    val droppedVideoFrames: Int
        get() = session?.playbackController?.getDroppedFrames() ?: 0

    private val contentListener = object : AdManager.ContentListener {
        override fun onContentHold() {
            contentHeld = true
            session?.playbackController?.pause()
        }

        override fun onContentResume() {
            contentHeld = false
            // Content goes on only when playback was asked for meanwhile; its Play comes now.
            if (playRequested) play()
        }
    }

    // Playback asked for is Playing once the engine's position advances.
    private val playingListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (!isPlaying || store.playbackState.state.value != PlaybackState.Play) return
            store.dispatch(StoreActions.CurrentTimeUpdate(currentTime))
            store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Playing))
            eventEmitter.emit(PlayerEvent.Playing(currentTime))
        }

        // The engine's end of the media ends playback: Finished, with its event (not an end that a new
        // load has already left, as the empty list of an unload ends the engine).
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState != Player.STATE_ENDED || exoPlayer.playbackState != Player.STATE_ENDED) return
            if (session == null || !store.playbackState.state.value.isActive()) return
            store.dispatch(StoreActions.CurrentTimeUpdate(currentTime))
            store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Finished))
            eventEmitter.emit(PlayerEvent.PlaybackFinished())
        }
    }

    init {
        exoPlayer.addListener(playingListener)
    }

    fun load(sourceConfig: SourceConfig) {
        unload()
        val registry = DefaultSourceRegistry(eventEmitter, store, PlaylistConfig(emptyList()))
        val sourceProvider = StoreSourceProvider(store, registry)
        val seekService = LocalSeekService(
            store, eventEmitter, exoPlayer, sourceProvider, DefaultSeekHandler(store, sourceProvider, timeService),
        )
        val playbackController = PlaybackController(
            scopeProvider, store, eventEmitter, configService, exoPlayer, sourceProvider, seekService, seekService,
        )
        timeService.attachPlaybackService(playbackController)
        val exoErrorHandler = ExoErrorHandler(deficiencyEmitter, exoPlayer, sourceProvider)
        val startOffsetService = LocalStartOffsetService(
            store, sourceProvider, scopeProvider, seekService, seekService, liveEdgeProvider,
        )
        val components = ComponentProvider.getComponentFactory()
        val videoAdPlayer = VideoAdPlayerFactory.create(context, playerConfig)
        val adManager = components.createAdManager(
            store, eventEmitter, scopeProvider, playerConfig, timeService, AdLoader(context),
            AdPlayer(videoAdPlayer, components.createAdPlayerView(context, videoAdPlayer, adContainerLayout)),
            adContainerLayout, ScheduledAdItemManager(),
        )
        var metadataService: DefaultMetadataService? = null
        // Made before prepare, so that it hears the first selection's audio.
        val audioQualityManager = DefaultAudioQualityManagerFactory.newInstance(
            eventEmitter, sourceProvider, configService, exoPlayer, trackSelector, trackSelectionFactory, Handler(Looper.getMainLooper()),
        )
        var vrParts = emptyList<Disposable>()
        // A jump of the position into another period makes that period's media source the current one.
        val discontinuityReporter = SourceProviderFactory.create(store, sourceProvider, exoPlayer)
        session = Session(
            registry, sourceProvider, playbackController, adManager, audioQualityManager,
            listOf(
                audioQualityManager::dispose,
                { metadataService?.dispose(); Unit },
                { vrParts.forEach { it.dispose() } },
                discontinuityReporter::dispose,
                registry::dispose, playbackController::dispose, exoErrorHandler::dispose, startOffsetService::dispose,
                videoAdPlayer.player::release, adContainerLayout::removeAllViews,
            ),
        )

        // Each registered source's media source joins the engine's playlist at the source's index.
        registry.initialize(
            object : PlaybackSessionComponent {
                override fun sourceComponentFactory() = PlaybackSessionComponent.SourceComponentFactory { sourceId, _ ->
                    val source = sourceProvider.getSource(sourceId)
                    exoPlayer.addMediaSource(
                        registry.sources.indexOf(source),
                        source.mediaSourceProvider.createMediaSource(source.drmSessionProvider).apply {
                            // The source's DRM errors become its source errors.
                            addDrmEventListener(Handler(Looper.getMainLooper()), DrmSessionErrorHandler(source.deficiencyService))
                        },
                    )
                    // The source's windows reach the store while it is in the session.
                    val timelineListener = SourceTimelineListener(sourceId, SourceStore(store, sourceId), exoPlayer)
                    PlaybackSessionComponent.SourceComponent { object : SourceSubscription { override fun dispose() = timelineListener.dispose() } }
                }
            },
        )
        registry.addSource(createSource(UUID.randomUUID().toString(), sourceConfig, sourceProvider), 0)
        // A source with a VR config gets its VR session and playback controller (createVrParts).
        if (sourceConfig.vrConfig != null) vrParts = createVrParts(sourceProvider)
        // Decoded and scheduled metadata become events; made now so that it follows the active source.
        metadataService = DefaultMetadataService(scopeProvider, store, eventEmitter, sourceProvider, exoPlayer)
        exoPlayer.prepare()
        adManager.start(contentListener)
    }

    fun play() {
        playRequested = contentHeld
        if (contentHeld) return
        store.dispatch(StoreActions.CurrentTimeUpdate(currentTime))
        PlaybackStateFlow.emitPlaybackState(store, eventEmitter)
        session?.playbackController?.play()
    }

    fun pause() {
        playRequested = false
        store.dispatch(StoreActions.CurrentTimeUpdate(currentTime))
        PlaybackStateFlow.emitPlaybackState(store, eventEmitter, isUserPausing = true)
        session?.playbackController?.pause()
    }

    fun seek(time: Double) {
        session?.playbackController?.seek(time)
    }

    fun timeShift(offset: Double) {
        session?.playbackController?.timeShift(offset)
    }

    /** Unloads and releases the engine; nothing plays on it afterwards. */
    fun destroy() {
        unload()
        exoPlayer.release()
    }

    fun unload() {
        val session = session ?: return
        this.session = null
        contentHeld = false
        playRequested = false
        session.playbackController.pause()
        session.disposables.forEach { it() }
        exoPlayer.setMediaSourceList(emptyList(), true)
        PlaybackStateFlow.reset(store, eventEmitter)
    }
}
