/*
 * Creates the player's collaborators on demand, mostly by passing arguments straight to a
 * constructor or to a platform or library factory. It holds no state of its own, so every call
 * yields whatever the target constructor or factory returns. CastPlaylist and
 * OffThreadDownloadHelper are handed this same factory, so they can create further components
 * through it.
 */
package com.bitmovin.player.core.media

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.ViewGroup
import com.bitmovin.media3.common.Metadata
import com.bitmovin.media3.exoplayer.ExoPlayer
import com.bitmovin.media3.exoplayer.RenderersFactory
import com.bitmovin.player.api.DeviceDescription
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.TweaksConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.ads.AdLoader
import com.bitmovin.player.core.ads.AdManager
import com.bitmovin.player.core.ads.AdPlayer
import com.bitmovin.player.core.ads.AdPlayerView
import com.bitmovin.player.core.ads.ScheduledAdItemManager
import com.bitmovin.player.core.renderer.MetadataRenderer
import com.bitmovin.player.core.cast.CastMediaQueue
import com.bitmovin.player.core.cast.CastMediaQueueImpl
import com.bitmovin.player.core.cast.CastPlaylist
import com.bitmovin.player.core.cast.CastSource
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.offline.OffThreadDownloadHelper
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.wiring.VideoAdPlayer
import com.bitmovin.player.core.wiring.VideoAdPlayerFactory
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.MediaQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

internal class PlayerComponentFactory {
    fun createAdManager(
        store: PlayerStore,
        eventEmitter: PlayerEventEmitter,
        scopeProvider: ScopeProvider,
        playerConfig: PlayerConfig,
        timeService: TimeService,
        adLoader: AdLoader,
        adPlayer: AdPlayer,
        adContainerLayout: ViewGroup?,
        scheduledAdItemManager: ScheduledAdItemManager
    ): AdManager {
        // Arguments are passed by position, so their order must match the AdManager constructor.
        return AdManager(
            store,
            eventEmitter,
            scopeProvider,
            playerConfig,
            timeService,
            adLoader,
            adPlayer,
            adContainerLayout,
            scheduledAdItemManager
        )
    }

    fun createAdPlayerView(
        context: Context,
        videoAdPlayer: VideoAdPlayer,
        adContainerLayout: ViewGroup?
    ): AdPlayerView {
        return AdPlayerView(context, videoAdPlayer, adContainerLayout)
    }

    /**
     * Wraps the tweaks in a new PlayerConfig with every other setting left at its default. This
     * means only tweaksConfig reaches the ad player engine.
     */
    fun createAdPlayerEngine(context: Context, tweaksConfig: TweaksConfig): VideoAdPlayer {
        return VideoAdPlayerFactory.create(context, PlayerConfig(tweaksConfig = tweaksConfig))
    }

    /**
     * Returns an unbuilt builder, so the caller can add more settings before calling build().
     */
    fun createExoPlayerBuilder(context: Context, renderersFactory: RenderersFactory) =
        ExoPlayer.Builder(context, renderersFactory)

    /**
     * Creates an explicit intent aimed at clazz inside the app of packageContext.
     */
    fun createIntent(packageContext: Context, clazz: Class<*>) = Intent(packageContext, clazz)

    /**
     * The thread is not started here. The caller must call start() before using its looper.
     */
    fun createHandlerThread(name: String) = HandlerThread(name)

    /**
     * The listeners and workaround predicates are passed to the renderer unchanged.
     */
    fun createMetadataRenderer(
        context: Context,
        onMetadataDecodedListener: (Metadata, Double, Int) -> Unit,
        onFrameRenderedBlock: () -> Unit,
        shouldApplyTtmlRegionWorkaround: () -> Boolean,
        devicesThatRequireSurfaceWorkaround: List<DeviceDescription>
    ) = MetadataRenderer(
        context,
        onMetadataDecodedListener,
        onFrameRenderedBlock,
        shouldApplyTtmlRegionWorkaround,
        devicesThatRequireSurfaceWorkaround
    )

    fun createCastSource(sourceConfig: SourceConfig, remoteControlConfig: RemoteControlConfig) =
        CastSource(sourceConfig, remoteControlConfig)

    /**
     * Passes this factory in, so the playlist creates its components through the same instance.
     */
    fun createCastPlaylist(
        sources: List<InternalSource>,
        remoteControlConfig: RemoteControlConfig
    ) = CastPlaylist(sources, remoteControlConfig, this)

    /**
     * Returns the process-wide shared CastContext rather than building a new one.
     */
    fun createCastContext(context: Context): CastContext = CastContext.getSharedInstance(context)

    fun createCastMediaQueue(mediaQueue: MediaQueue, scopeProvider: ScopeProvider): CastMediaQueue =
        CastMediaQueueImpl(mediaQueue, scopeProvider)

    fun createAdsRenderingSettings(): AdsRenderingSettings =
        ImaSdkFactory.getInstance().createAdsRenderingSettings()

    /**
     * Does the same as createHandlerScheduler but makes the name optional. For example,
     * createScheduler(looper) gives an unnamed dispatcher that posts to that looper.
     */
    fun createScheduler(looper: Looper, name: String? = null): CoroutineDispatcher =
        createHandlerScheduler(looper, name)

    /**
     * Work posted to this handler runs on the main thread.
     */
    fun createMainHandler() = Handler(Looper.getMainLooper())

    /**
     * Creates a new Handler on each call. Coroutines dispatched here run on the looper's thread,
     * and name only labels the dispatcher in toString.
     */
    fun createHandlerScheduler(looper: Looper, name: String?): MainCoroutineDispatcher =
        Handler(looper).asCoroutineDispatcher(name)

    /**
     * A new SystemClockProvider is created on every call, together with this factory.
     */
    fun createOffThreadDownloadHelper() = OffThreadDownloadHelper(this, SystemClockProvider())
}
