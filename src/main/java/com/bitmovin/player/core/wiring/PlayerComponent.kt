/*
 * Builds one complete player as an object graph. createPlayer first makes the shared pieces: main
 * handler, scope provider, event emitter, stores, config service, and the engine with its track
 * selector. It then builds time and live-edge services, DRM and VR parts, and a SessionInstance
 * given a lambda that builds each source's own graph. The cast side comes after the session
 * instance, which it takes. The time translator and TimeChanged emitter follow, and everything
 * ends in PlayerFactory, which returns the Player.
 */
package com.bitmovin.player.core.wiring

import android.content.Context
import android.hardware.SensorManager
import android.widget.FrameLayout
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.ListenerAdaptiveTrackSelection
import com.bitmovin.player.core.analytics.ReadingPeriodIdStore
import com.bitmovin.player.core.audio.TrackGroupIdMapper
import com.bitmovin.player.core.analytics.ReadingPeriodIndexTrackerFactory
import com.bitmovin.player.core.buffer.EngineBufferGuard
import com.bitmovin.player.core.buffer.SourceBufferApi
import com.bitmovin.player.core.lowlatency.TimeServiceLowLatencyApiFactory
import com.bitmovin.player.core.vr.DefaultVrApi
import com.bitmovin.player.core.vr.DefaultVrRenderer
import com.bitmovin.player.core.vr.VrPlaybackControllerFactory
import com.bitmovin.player.core.vr.VrRendererWrapperFactory
import com.bitmovin.player.core.vr.VrSessionFactory
import com.bitmovin.player.core.vr.VrStateStoreFactory
import com.bitmovin.player.core.datasource.BandwidthEstimatorProvider
import com.bitmovin.player.core.datasource.ContextDataSourceFactory
import com.bitmovin.player.api.offline.OfflineSourceConfig
import com.bitmovin.player.core.offline.createOfflineDataSourceFactory
import com.bitmovin.player.core.drm2.MediaDrmFactory
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.core.datasource.ConfigurableHttpDataSourceFactory
import com.bitmovin.player.core.datasource.NetworkDataSourceFactory
import com.bitmovin.player.core.drm2.DrmSessionFactory
import com.bitmovin.player.core.drm2.SingletonFactory
import com.bitmovin.player.core.drm2.SessionFactory
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.DefaultBitmovinExoPlayerFactory
import com.bitmovin.player.core.exoplayer.ExoPlayerConfig
import com.bitmovin.player.core.exoplayer.BufferingLoadControlFactory
import com.bitmovin.player.core.instance.SessionInstance
import com.bitmovin.player.core.lowlatency.LowLatencyController
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.media.SystemClockProvider
import com.bitmovin.player.core.messages.PlayerErrorEmitterFactory
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.media.MetadataSchedule
import com.bitmovin.player.core.metadata.DashEventStreamMetadataTranslator
import com.bitmovin.player.core.metadata.DefaultScteMetadataTranslator
import com.bitmovin.player.core.metadata.MetadataHolder
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.source.SourceSubscription
import com.bitmovin.player.core.session.NetworkService
import com.bitmovin.player.core.source.PlayerInfo
import com.bitmovin.player.core.source.VolumeController
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.time.DefaultLiveEdgeProvider
import com.bitmovin.player.core.time.DefaultPlaybackTimeTranslator
import com.bitmovin.player.core.time.DefaultTimeService
import com.bitmovin.player.core.time.PlaybackTimeProvider
import com.bitmovin.player.core.time.TimeChangedEmitter
import com.bitmovin.player.core.timer.ContextProvider
import com.bitmovin.player.core.track.TrackHandler
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.ScopedSourceFactory
import com.bitmovin.player.core.source.SourceStateListener
import com.bitmovin.player.core.buffer.BufferUpdateService
import com.bitmovin.player.core.loader.PlaybackSessionFactory
import com.bitmovin.player.core.sources.EngineMediaSourceFactoryProvider
import com.bitmovin.player.core.sources.SourceComponentFactory
import com.bitmovin.media3.exoplayer.dash.DefaultDashChunkSource
import com.bitmovin.player.core.sources.SubtitleMediaSourceMapper
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.loader.CacheDataSourceFactory
import com.bitmovin.player.core.track.PeriodTracksListenerFactory
import com.bitmovin.player.core.track.DownloadQualityListener
import com.bitmovin.player.core.view.RenderHandler
import com.bitmovin.player.core.view.SurfaceHandler
import com.bitmovin.player.core.view.UiHandler
import com.bitmovin.player.core.dash.UtcSourceResolver
import com.bitmovin.player.core.imp.ImpThumbnailParser
import com.bitmovin.player.core.media.DeviceInformationProvider
import com.bitmovin.player.core.media.HlsManifestParser
import com.bitmovin.player.core.thumbnail.DefaultThumbnailLoader
import com.bitmovin.player.core.thumbnail.DefaultThumbnailService
import com.bitmovin.player.core.thumbnail.DefaultThumbnailTimelineStore
import com.bitmovin.player.core.thumbnail.ThumbnailCreator
import com.bitmovin.player.core.thumbnail2.DashThumbnailLoader
import com.bitmovin.player.core.webvtt.WebVttThumbnailTrackParser
import com.bitmovin.player.core.impression.PreferencesStateProviderFactory
import com.bitmovin.player.core.source.DefaultHttpClient
import com.bitmovin.player.core.source.ScopeManager
import com.bitmovin.player.core.messages.SourceEventEmitter as SourceDeficiencyEmitter
import com.bitmovin.player.core.sources.PlayerFactory as SourcePlayerFactory

/**
 * The composition root: builds a player from the library's parts through their own factories
 * and constructors, one graph per player.
 */
internal object PlayerComponent {
    /**
     * Name of the shared-preferences file the impression state lives in, opened below in private
     * mode.
     */
    const val IMPRESSION_PREFERENCES = "impressions"

    /**
     * Each statement follows its constructor dependencies, so an object is made only after
     * everything it takes; reordering must keep that.
     */
    fun createPlayer(context: Context, playerConfig: PlayerConfig): Player {
        // This one handler goes to the player and source event emitters, the cast side, each
        // source player and PlayerFactory.
        val handler = ComponentProvider.getComponentFactory().createMainHandler()
        val scopeProvider = ScopeProviderImpl()
        val eventEmitter = PlayerEventEmitter(handler)
        val store = Store()
        val playerStore = PlayerStore()
        val configService = PlayerInfo(context, playerConfig)
        val deficiencyEmitter = PlayerErrorEmitterFactory.newInstance(context, eventEmitter)
        // The same factory instance goes into the track selector and into SessionInstance.
        val trackSelectionFactory = ListenerAdaptiveTrackSelection.AdaptiveFactory()
        val trackSelector = CodecPriorityTrackSelector(trackSelectionFactory)
        // This track selector instance is also handed to TrackHandler and SessionInstance, so all
        // three share one selector.
        val exoPlayer = DefaultBitmovinExoPlayerFactory.newComponent(
            context,
            store,
            scopeProvider,
            trackSelector,
            BufferingLoadControlFactory.create(),
            ReadingPeriodIndexTrackerFactory.newInstance(ReadingPeriodIdStore()),
            BandwidthEstimatorProvider.createInstance(),
            ExoPlayerConfig(),
        )
        // One track handler for the player; each source attaches to it below, and the cast side
        // and PlayerFactory get it too.
        val trackHandler = TrackHandler(playerStore, trackSelector, scopeProvider, configService, exoPlayer)
        val clock = SystemClockProvider()
        // Impressions go to the config service's licensing server; the config names no licence key.
        PreferencesStateProviderFactory.create(
            scopeProvider, playerStore, eventEmitter, object : ScopeManager { override val licenseKey = "" }, configService,
            context.getSharedPreferences(IMPRESSION_PREFERENCES, Context.MODE_PRIVATE), DefaultHttpClient(), clock,
        )
        // The live-edge provider is shared by the time service and the session instance.
        val liveEdgeProvider = DefaultLiveEdgeProvider(playerStore, exoPlayer, clock, scopeProvider, playerConfig)
        // The engine is passed twice, once wrapped in EngineBufferGuard and once as itself.
        val timeService = DefaultTimeService(
            scopeProvider, playerStore, eventEmitter, configService, EngineBufferGuard(exoPlayer), exoPlayer, clock,
            liveEdgeProvider,
        )
        // This cache goes both to MediaDrmFactory and to PlayerFactory at the end, so the sources'
        // DRM factory and the player hold the same cache.
        val drmSessionManagerCache = SingletonFactory.createInstance()
        // Sources with a DRM config get a session manager for it (cached when the config keeps its sessions alive); clear ones, none.
        val drmSessionFactory = MediaDrmFactory.newInstance(drmSessionManagerCache, context, configService, eventEmitter)
        // VR: the player's VR API and renderer; a source with a VR config gets a VR session (with the device's
        // sensors for the gyroscope) and a VR playback controller.
        val vrApi = DefaultVrApi(VrStateStoreFactory.getInstance().get())
        // Only the wrapper built here reaches the VR sessions and playback controllers, through
        // the lambdas below.
        val vrRenderer = VrRendererWrapperFactory.create { DefaultVrRenderer() }.get()
        // Built once per player; createVrParts asks it for a controller through get() on each
        // call.
        val vrPlaybackControllerFactory = VrPlaybackControllerFactory.create({ eventEmitter }, { trackHandler }, { vrRenderer })
        // Given to SessionInstance, which decides when to call it. Each call builds a VR session
        // over that source provider and sets its sensor manager right after construction. The
        // session's first frame is posted, not run, by its constructor, so on the main thread the
        // manager is set before that frame. A null system service leaves the gyroscope turning
        // nothing.
        val createVrParts = { sourceProvider: SourceProvider ->
            listOf(
                VrSessionFactory.create({ eventEmitter }, { sourceProvider }, { trackHandler }, { vrApi }, { vrRenderer }).get()
                    .apply { sensorManager = context.getSystemService(SensorManager::class.java) },
                vrPlaybackControllerFactory.get(),
            )
        }
        // The trailing lambda builds one source from its id, config and provider. Its value is the
        // source player that SourcePlayerFactory returns, configured by the apply block.
        val sessionInstance = SessionInstance(
            context, playerConfig, scopeProvider, playerStore, eventEmitter, configService, deficiencyEmitter,
            exoPlayer, timeService, liveEdgeProvider, trackSelector, trackSelectionFactory, FrameLayout(context), createVrParts,
        ) { id, sourceConfig, sourceProvider ->
            val sourceEventEmitter = SourceEventEmitter(handler)
            // Source warnings go to the source's own emitter; they reach the player's listeners
            // only through the forwarding registered further down.
            val deficiencyService = SourceDeficiencyEmitter(context, sourceEventEmitter)
            // The source's own data: its warnings go to the source's listeners; its http requests and
            // responses pass the player's NetworkConfig callbacks.
            val warningCallback = WarningCallback { code, message -> deficiencyService.emit(SourceEvent.Warning(code, message)) }
            // An offline content's config reads what was downloaded from its folder instead.
            val offlineContent = (sourceConfig as? OfflineSourceConfig)?.offlineContent
            // With offline content the offline factory replaces the network one entirely.
            // Otherwise requests use the Unknown request type, the config's user agent and the
            // player's network config, and warnings go through the callback.
            val dataSourceFactory = ContextDataSourceFactory(
                context, null, offlineContent?.createOfflineDataSourceFactory() ?: NetworkDataSourceFactory(
                    HttpRequestType.Unknown, ConfigurableHttpDataSourceFactory(configService.userAgent, null, warningCallback),
                    playerConfig.networkConfig, warningCallback,
                ),
            )
            // The source's store over the player's store, keyed by this id; the listener,
            // thumbnails, metadata, DRM and period parts below all share it.
            val sourceStore = SourceStore(playerStore, id)
            val downloadQualityListener = DownloadQualityListener(id, sourceStore, sourceEventEmitter)
            // The source's thumbnails: its WebVTT track, HLS image streams or DASH image adaptation sets.
            val thumbnailLoader = DefaultThumbnailLoader(context.assets, scopeProvider)
            // All three thumbnail parsers share one loader. The UTC resolver takes the first base
            // url, and List.first throws NoSuchElementException on an empty list.
            val thumbnailService = DefaultThumbnailService(
                id, scopeProvider, sourceStore, sourceEventEmitter, sourceProvider, playerConfig, exoPlayer,
                DeviceInformationProvider(context), deficiencyService, DefaultThumbnailTimelineStore(),
                WebVttThumbnailTrackParser(thumbnailLoader, deficiencyService),
                ImpThumbnailParser(thumbnailLoader, ThumbnailCreator(), deficiencyService), DashThumbnailLoader(ThumbnailCreator()),
                HlsManifestParser(), UtcSourceResolver { baseUrls -> baseUrls.first().url },
            )
            // The source's tracks and their events: they take its prepared periods' track groups and the
            // engine's selections from the loader below.
            val trackFormatMapper = TrackGroupIdMapper()
            // The returned tracks object is passed in two parameter positions of
            // ScopedSourceFactory.create and registered as a source listener. It also shares
            // trackFormatMapper with the source player.
            val sourceTracks = trackHandler.attach(id, sourceConfig, sourceEventEmitter, sourceProvider, deficiencyService, trackFormatMapper)
            // The source's preparation and prepared periods: its load starts with Load, and it is loaded
            // (Loaded) once the engine's timeline holds its real window; no buffer updates run to stop.
            val mediaSourceStateAggregator = ScopedSourceFactory.create(
                id, scopeProvider, sourceStore, exoPlayer,
                object : SourceStateListener {
                    // The preparation start is reported as Load on the source emitter, and from
                    // there to the player's listeners.
                    override fun onPrepare() = sourceEventEmitter.emit(SourceEvent.Load())
                    override fun onPrepared() {
                        // The store is told Loaded before the Loaded event is emitted.
                        sourceStore.dispatch(SourceStoreActions.SourceLoadingStateAction(id, LoadingState.Loaded))
                        sourceEventEmitter.emit(SourceEvent.Loaded())
                    }
                    // Nothing is done on release.
                    override fun onReleased() {}
                },
                sourceTracks, BufferUpdateService {}, sourceTracks,
            )
            // The side-loaded subtitles, which the media item carries, reach each prepared period's
            // tracks as the formats of their subtitle sources.
            mediaSourceStateAggregator.removeSources(
                SubtitleMediaSourceMapper().toMediaTracks(sourceConfig.subtitleTracks, dataSourceFactory).map { it.getFormat() },
            )
            // The apply block sets the remaining properties and registers subscriptions after
            // construction. A second SubtitleMediaSourceMapper instance goes in here, separate
            // from the one used for the subtitle formats above.
            SourcePlayerFactory.newInstance(
                id, playerConfig, handler, sourceProvider, mediaSourceStateAggregator, sourceConfig,
                // DASH periods join their loaders in a BufferAwareLoader that takes the config's rebuffering setting.
                EngineMediaSourceFactoryProvider(
                    dataSourceFactory, warningCallback,
                    SourceComponentFactory.newInstance(
                        configService, null, CacheDataSourceFactory.create(configService), DefaultDashChunkSource.Factory(dataSourceFactory),
                        sourceEventEmitter,
                    ),
                ),
                SubtitleMediaSourceMapper(), downloadQualityListener,
            ).apply {
                // The same deficiency service the warning callback and thumbnails use, so every
                // source warning leaves through one emitter.
                this.deficiencyService = deficiencyService
                // Each source gets its own DRM session provider, all built over the player-wide
                // DRM session factory.
                drmSessionProvider = PlaybackSessionFactory.create(id, playerConfig, playerStore, sourceProvider, drmSessionFactory, sourceEventEmitter)
                // The same mapper the source's tracks were attached with, so both translate track
                // group ids one way.
                this.trackFormatMapper = trackFormatMapper
                // The player's listeners hear the source's events; its Unloaded the registry hands on itself.
                addSourceListener(sourceTracks)
                // Every source event except Unloaded is re-emitted on the player's emitter; Load
                // and Loaded of each source therefore reach player listeners once.
                sourceEventEmitter.on(SourceEvent::class) { if (it !is SourceEvent.Unloaded) eventEmitter.emit(it) }

                this.thumbnailService = thumbnailService
                // This adapter only forwards dispose, so the thumbnail service is disposed through
                // the source player's listeners; the adapters below do the same for the metadata
                // translator, DRM service and period tracks listener.
                addSourceListener(object : SourceSubscription { override fun dispose() = thumbnailService.dispose() })

                // The source's timed metadata: its DASH event streams or HLS SCTE tags are scheduled on it.
                val metadataSchedule = MetadataSchedule<MetadataHolder>()
                // The schedule assigned here is the same one the translator fills.
                metadataTrack = metadataSchedule
                // Only Dash and Hls get a translator; for any other type it is null and no
                // subscription is added.
                val metadataTranslator = when (sourceConfig.type) {
                    SourceType.Dash -> DashEventStreamMetadataTranslator(scopeProvider, id, sourceStore, sourceEventEmitter, exoPlayer, metadataSchedule)
                    SourceType.Hls -> DefaultScteMetadataTranslator(id, scopeProvider, sourceStore, sourceEventEmitter, exoPlayer, metadataSchedule)
                    else -> null
                }
                // The translator is kept alive only by this subscription.
                metadataTranslator?.let { addSourceListener(object : SourceSubscription { override fun dispose() = it.dispose() }) }

                // The Widevine data of the source's HLS playlists reach its listeners as DrmDataParsed.
                val drmService = SessionFactory.newInstance(id, scopeProvider, sourceStore, sourceEventEmitter, exoPlayer)
                // Built for every source type, unlike the metadata translator.
                addSourceListener(object : SourceSubscription { override fun dispose() = drmService.dispose() })

                // The engine's track changes of this source's known periods reach its tracks.
                val periodTracksListener = PeriodTracksListenerFactory.newInstance(id, sourceStore, sourceTracks, exoPlayer)
                // Last subscription; the apply block's value is the source player itself, which
                // the lambda returns.
                addSourceListener(object : SourceSubscription { override fun dispose() = periodTracksListener.dispose() })
            }
        }
        // The cast side over the framework's cast context: the receiver plays while casting.
        val castSide = CastComponent.create(
            context, playerConfig, handler, scopeProvider, eventEmitter, playerStore, configService, sessionInstance, exoPlayer,
            timeService, TimeServiceLowLatencyApiFactory.newInstance(timeService), trackHandler, vrApi,
        )
        // The store's current time follows the engine's position (the receiver's while casting); listeners get TimeChanged while playing.
        DefaultPlaybackTimeTranslator(
            scopeProvider, playerStore, object : PlaybackTimeProvider { override fun getCurrentTime() = sessionInstance.currentTime },
            castSide.remoteTime,
        )
        // It follows the store's time that the translator above keeps current; neither object is
        // kept in a variable.
        TimeChangedEmitter(scopeProvider, playerStore, eventEmitter)
        // SourceBufferApi's lambda re-reads the session's source provider on each call, so it
        // follows later loads. LowLatencyController pairs the local time service with the
        // cast-aware low-latency API. Each view handler is created fresh here.
        return PlayerFactory.createPlayer(
            playerConfig,
            handler,
            eventEmitter,
            store,
            configService,
            deficiencyEmitter,
            NetworkService(),
            SourceBufferApi { sessionInstance.sourceProvider },
            trackHandler,
            ContextProvider(context),
            VolumeController(scopeProvider, store, eventEmitter, exoPlayer),
            drmSessionManagerCache,
            vrApi,
            castSide.service,
            LowLatencyController(timeService, castSide.lowLatency),
            sessionInstance,
            SurfaceHandler(exoPlayer),
            RenderHandler(eventEmitter),
            UiHandler(),
        )
    }
}
