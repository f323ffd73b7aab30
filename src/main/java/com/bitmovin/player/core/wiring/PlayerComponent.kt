package com.bitmovin.player.core.wiring

import android.content.Context
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.ListenerAdaptiveTrackSelection
import com.bitmovin.player.core.analytics.ReadingPeriodIdStore
import com.bitmovin.player.core.analytics.ReadingPeriodTrackerFactory
import com.bitmovin.player.core.buffer.EngineBufferGuard
import com.bitmovin.player.core.buffer.SourceBufferApi
import com.bitmovin.player.core.cast.CastService
import com.bitmovin.player.core.datasource.BandwidthEstimator
import com.bitmovin.player.core.drm2.SingletonFactory
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.PlaybackSession
import com.bitmovin.player.core.exoplayer.PlaybackStateHolderFactory
import com.bitmovin.player.core.instance.SessionInstance
import com.bitmovin.player.core.lowlatency.LowLatencyController
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.media.DownloadHelperFactory
import com.bitmovin.player.core.messages.ContextLinkedFactory
import com.bitmovin.player.core.session.NetworkService
import com.bitmovin.player.core.source.PlayerInfo
import com.bitmovin.player.core.source.VolumeController
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.time.DefaultLiveEdgeProvider
import com.bitmovin.player.core.time.DefaultTimeService
import com.bitmovin.player.core.timer.ContextProvider
import com.bitmovin.player.core.track.TrackHandler
import com.bitmovin.player.core.exoplayer.PlayerComponentFactory as ExoPlayerComponentFactory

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
        val exoPlayer = ExoPlayerComponentFactory.newComponent(
            context,
            store,
            scopeProvider,
            CodecPriorityTrackSelector(ListenerAdaptiveTrackSelection.AdaptiveFactory()),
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
        val sessionInstance = SessionInstance(
            context, playerConfig, scopeProvider, playerStore, eventEmitter, configService, deficiencyEmitter,
            exoPlayer, timeService, liveEdgeProvider, ADS_CONTAINER,
        ) { id, sourceConfig, sourceProvider ->
            SOURCE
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
            TrackHandler(),
            ContextProvider(context),
            VolumeController(scopeProvider, store, eventEmitter, exoPlayer),
            SingletonFactory.createInstance(),
            object : VrApi {},
            CastService(),
            LowLatencyController(timeService),
            sessionInstance,
            SURFACE,
            RENDER,
            UI,
        )
    }
}
