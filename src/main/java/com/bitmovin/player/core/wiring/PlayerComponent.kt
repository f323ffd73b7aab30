package com.bitmovin.player.core.wiring

import android.content.Context
import android.widget.FrameLayout
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.ListenerAdaptiveTrackSelection
import com.bitmovin.player.core.analytics.ReadingPeriodIdStore
import com.bitmovin.player.core.audio.TrackGroupIdMapper
import com.bitmovin.player.core.analytics.ReadingPeriodTrackerFactory
import com.bitmovin.player.core.buffer.EngineBufferGuard
import com.bitmovin.player.core.buffer.SourceBufferApi
import com.bitmovin.player.core.cast.CastService
import com.bitmovin.player.core.datasource.BandwidthEstimator
import com.bitmovin.player.core.datasource.ContextDataSourceFactory
import com.bitmovin.player.core.drm2.DrmSessionFactory
import com.bitmovin.player.core.drm2.SingletonFactory
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.PlaybackSession
import com.bitmovin.player.core.exoplayer.PlaybackStateHolderFactory
import com.bitmovin.player.core.instance.SessionInstance
import com.bitmovin.player.core.lowlatency.LowLatencyController
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.media.DownloadHelperFactory
import com.bitmovin.player.core.messages.ContextLinkedFactory
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.session.NetworkService
import com.bitmovin.player.core.source.PlayerInfo
import com.bitmovin.player.core.source.VolumeController
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.time.DefaultLiveEdgeProvider
import com.bitmovin.player.core.time.DefaultTimeService
import com.bitmovin.player.core.timer.ContextProvider
import com.bitmovin.player.core.track.TrackHandler
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.MediaSourceHolder
import com.bitmovin.player.core.loader.ReusableDrmSessionProvider
import com.bitmovin.player.core.sources.EngineMediaSourceFactoryProvider
import com.bitmovin.player.core.sources.SubtitleMediaSourceMapper
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.track.DownloadQualityListener
import com.bitmovin.player.core.view.RenderHandler
import com.bitmovin.player.core.view.SurfaceHandler
import com.bitmovin.player.core.view.UiHandler
import com.bitmovin.player.core.exoplayer.PlayerComponentFactory as ExoPlayerComponentFactory
import com.bitmovin.player.core.messages.SourceEventEmitter as SourceDeficiencyEmitter
import com.bitmovin.player.core.sources.PlayerFactory as SourcePlayerFactory

/**
 * The composition root: builds a player from the library's parts through their own factories
 * and constructors, one graph per player.
 */
internal object PlayerComponent {
    fun createPlayer(context: Context, playerConfig: PlayerConfig): Player {
        val handler = ComponentProvider.getComponentFactory().createMainHandler()
        val scopeProvider = ScopeProviderImpl()
        val eventEmitter = PlayerEventEmitter(handler)
        val store = Store()
        val playerStore = PlayerStore()
        val configService = PlayerInfo(context, playerConfig)
        val deficiencyEmitter = ContextLinkedFactory.newInstance(context, eventEmitter)
        val trackSelector = CodecPriorityTrackSelector(ListenerAdaptiveTrackSelection.AdaptiveFactory())
        val trackHandler = TrackHandler(playerStore, trackSelector, scopeProvider)
        val exoPlayer = ExoPlayerComponentFactory.newComponent(
            context,
            store,
            scopeProvider,
            trackSelector,
            PlaybackStateHolderFactory.create(),
            ReadingPeriodTrackerFactory.newInstance(ReadingPeriodIdStore()),
            BandwidthEstimator(),
            PlaybackSession(),
        )
        val clock = DownloadHelperFactory()
        val liveEdgeProvider = DefaultLiveEdgeProvider(playerStore, exoPlayer, clock, scopeProvider, playerConfig)
        val timeService = DefaultTimeService(
            scopeProvider, playerStore, eventEmitter, configService, EngineBufferGuard(exoPlayer), exoPlayer, clock,
            liveEdgeProvider,
        )
        val drmSessionManagerCache = SingletonFactory.createInstance()
        // Sources with a DRM config get the manager cached for it; clear ones, none.
        val drmSessionFactory = DrmSessionFactory { source ->
            source.config.drmConfig?.let(drmSessionManagerCache::getSessionManager) ?: DrmSessionManager.DRM_UNSUPPORTED
        }
        val sessionInstance = SessionInstance(
            context, playerConfig, scopeProvider, playerStore, eventEmitter, configService, deficiencyEmitter,
            exoPlayer, timeService, liveEdgeProvider, FrameLayout(context),
        ) { id, sourceConfig, sourceProvider ->
            val sourceEventEmitter = SourceEventEmitter(handler)
            val deficiencyService = SourceDeficiencyEmitter(context, sourceEventEmitter)
            // The source's own data: its warnings go to the source's listeners.
            val dataSourceFactory = ContextDataSourceFactory(
                context, configService.userAgent, null, WarningCallback { code, message -> deficiencyService.emit(SourceEvent.Warning(code, message)) },
            )
            val downloadQualityListener = DownloadQualityListener(id, SourceStore(playerStore, id), sourceEventEmitter)
            SourcePlayerFactory.newInstance(
                id, playerConfig, handler, sourceProvider, MediaSourceHolder(), sourceConfig,
                EngineMediaSourceFactoryProvider(dataSourceFactory), SubtitleMediaSourceMapper(), downloadQualityListener,
            ).apply {
                mediaStore = deficiencyService
                sourceState = ReusableDrmSessionProvider(id, playerConfig, playerStore, sourceProvider, drmSessionFactory, sourceEventEmitter)
                sourceMetadata = TrackGroupIdMapper()
                // The source's tracks and their events; the player's listeners hear the source's events.
                addSourceListener(trackHandler.attach(id, sourceConfig, sourceEventEmitter))
                sourceEventEmitter.on(SourceEvent::class) { eventEmitter.emit(it) }
            }
        }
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
            object : VrApi {},
            CastService(),
            LowLatencyController(timeService),
            sessionInstance,
            SurfaceHandler(exoPlayer),
            RenderHandler(eventEmitter),
            UiHandler(),
        )
    }
}
