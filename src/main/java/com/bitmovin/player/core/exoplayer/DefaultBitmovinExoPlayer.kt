/*
 * Wraps a media3 ExoPlayer built from injected track selector, load control, bandwidth meter and
 * analytics collector, and routes nearly every player call through runOnAppThread, which blocks
 * the caller until the call has run on the player's application looper. Listener sets are kept
 * here as well as registered on the player, so release can detach exactly what was added. Metadata
 * decoded by the renderer is re-indexed through the analytics collector and fanned out to
 * callbacks on the main scope. After release, the add and remove methods for listeners and
 * metadata callbacks return early, and the cancelled scope drops pending metadata dispatches.
 */
package com.bitmovin.player.core.exoplayer

import android.content.Context
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.PlaybackParameters
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.RendererCapabilities
import com.bitmovin.media3.exoplayer.SeekParameters
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.TrackSelectionArray
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.analytics.ReadingPeriodIndexTracker
import com.bitmovin.player.core.datasource.BandwidthEstimator
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.media.ComponentProvider
import com.bitmovin.player.core.media.PlayerComponentFactory
import com.bitmovin.player.core.metadata2.MetadataDecodedCallback
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class DefaultBitmovinExoPlayer(
    context: Context,
    store: Store,
    scopeProvider: ScopeProvider,
    trackSelector: CodecPriorityTrackSelector,
    private var loadControl: BufferingLoadControl,
    private val analyticsCollector: ReadingPeriodIndexTracker,
    bandwidthMeter: BandwidthEstimator,
    exoPlayerConfig: ExoPlayerConfig,
) : ExoPlayerAdapter {
    /**
     * A property reference rather than a captured Boolean, so the renderer reads the current
     * config value each time it invokes the provider.
     */
    private val tunnelingEnabledProvider = exoPlayerConfig::tunnelingEnabled

    private val deviceDescriptions = exoPlayerConfig.deviceDescriptions

    private val dependencyCreator: PlayerComponentFactory = ComponentProvider.getComponentFactory()

    private val scope = scopeProvider.createMainScope()

    /**
     * Lazy because exoPlayer is declared further down; the first access happens in init, after
     * exoPlayer has been built, so applicationLooper is available by then.
     */
    private val appThreadDispatcher by lazy {
        dependencyCreator
            .createHandlerScheduler(exoPlayer.applicationLooper, "ExoPlayer app thread dispatcher")
    }

    /**
     * runBlocking suspends the calling thread until block finishes on the app-thread dispatcher
     * and returns its result; the immediate variant lets a caller already on that looper run
     * without a re-dispatch.
     */
    private fun <T> runOnAppThread(block: () -> T) = runBlocking(appThreadDispatcher.immediate) {
        block()
    }

    private var surface: Surface? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var released = false

    /**
     * Each add or remove assigns a new immutable set, so a forEach already iterating keeps its own
     * snapshot, and adding the same object twice leaves one entry.
     */
    private var analyticsListeners: Set<AnalyticsListener> = setOf()
    private var metadataDecodedCallbacks: Set<MetadataDecodedCallback> = setOf()
    private var listeners: Set<Player.Listener> = setOf()
    private var renderFrameCallbacks: Set<() -> Unit> = setOf()

    /**
     * The renderer reports a local period index; it is translated through analyticsCollector
     * before callbacks see it, and dispatch goes through scope so nothing is delivered once
     * release has cancelled that scope.
     */
    private val metadataRenderer = dependencyCreator.createMetadataRenderer(
        context,
        { metadata, startTime, periodIndex ->
            val analyticsPeriodIndex = analyticsCollector.getPeriodIndex(periodIndex)
            scope.launch {
                metadataDecodedCallbacks.forEach { callback ->
                    callback.onMetadataDecoded(metadata, startTime, analyticsPeriodIndex)
                }
            }
        },
        { renderFrameCallbacks.forEach { it() } },
        tunnelingEnabledProvider,
        deviceDescriptions,
    ).apply {
        // Pass the decoder infos provider to the metadata renderer if applicable.
        if (exoPlayerConfig.shouldUseMediaCodecSelector) {
            setMediaCodecSelector(PriorityDecoderInfosProvider())
        }
    }

    /**
     * The renderer object built above is handed in as the renderers factory. Lazy preparation is
     * disabled, so the player prepares its media sources eagerly instead of on demand.
     */
    private val exoPlayer = dependencyCreator.createExoPlayerBuilder(
        context = context,
        renderersFactory = metadataRenderer
    )
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .setBandwidthMeter(bandwidthMeter)
        .setUseLazyPreparation(false)
        .setAnalyticsCollector(analyticsCollector)
        .build()

    init {
        attachListeners()

        surface?.let { runOnAppThread { exoPlayer.setVideoSurface(it) } } ?: surfaceHolder?.let {
            runOnAppThread { exoPlayer.setVideoSurfaceHolder(it) }
        }
        // Resets playback speed and seek behaviour to defaults and leaves the player paused, so a
        // fresh instance starts from a known state.
        setPlaybackParameters(PlaybackParameters.DEFAULT)

        // Store volume is a 0–100 level; for example, level 50 becomes 0.5, and muted always
        // becomes 0 regardless of level.
        val volume = store.playerState.volume.value
        setVolume(if (volume.isMuted) 0f else volume.level / 100f)

        setPlayWhenReady(false)

        setSeekParameters(SeekParameters.DEFAULT)
    }

    private fun attachListeners() {
        analyticsListeners.forEach(exoPlayer::addAnalyticsListener)
        listeners.forEach(exoPlayer::addListener)
    }

    /**
     * Removes only the listeners this class recorded, which is why addListener and
     * addAnalyticsListener store each one before registering it.
     */
    private fun detachListeners() {
        analyticsListeners.forEach(exoPlayer::removeAnalyticsListener)
        listeners.forEach(exoPlayer::removeListener)
    }

    private fun resetListeners() {
        analyticsListeners = setOf()
        metadataDecodedCallbacks = setOf()
        listeners = setOf()
    }

    /**
     * Listeners are detached before the player is released, so they are not called back from its
     * teardown.
     */
    private fun releaseInternal() {
        detachListeners()
        runOnAppThread {
            exoPlayer.release()
        }
    }

    override fun prepare() = runOnAppThread { exoPlayer.prepare() }

    /**
     * Replacing the sources is immediately followed by prepare, so callers need no separate
     * prepare call; resetPosition true starts from the default position instead of keeping the
     * current one.
     */
    override fun setMediaSourceList(mediaSourceList: List<MediaSource>, resetPosition: Boolean) {
        runOnAppThread {
            exoPlayer.setMediaSources(mediaSourceList, resetPosition)
            exoPlayer.prepare()
        }
    }

    /**
     * Registers a block that is invoked by the renderer on each rendered frame.
     */
    override fun addRenderFrameCallback(onRenderFrameBlock: () -> Unit) {
        renderFrameCallbacks = renderFrameCallbacks + onRenderFrameBlock
    }

    override fun addMetadataDecodedCallback(onMetadataDecodedCallback: MetadataDecodedCallback) {
        // Once released, the callback is ignored and the set stays empty.
        if (released) return
        metadataDecodedCallbacks = metadataDecodedCallbacks + onMetadataDecodedCallback
    }

    override fun setRepeatMode(repeatMode: Int) = runOnAppThread { exoPlayer.setRepeatMode(repeatMode) }

    /**
     * Queries each renderer index from 0 to getRendererCount() - 1 and returns its capabilities in
     * index order.
     */
    override fun getRenderers(): Array<out RendererCapabilities> {
        return runOnAppThread {
            (0 until getRendererCount()).map { exoPlayer.getRenderer(it).getCapabilities() }.toTypedArray()
        }
    }

    override fun removeRenderFrameCallback(onRenderFrameBlock: () -> Unit) {
        renderFrameCallbacks = renderFrameCallbacks - onRenderFrameBlock
    }

    override fun removeMetadataDecodedCallback(onMetadataDecodedCallback: MetadataDecodedCallback) {
        if (released) return
        metadataDecodedCallbacks = metadataDecodedCallbacks - onMetadataDecodedCallback
    }

    override fun addAnalyticsListener(analyticsListener: AnalyticsListener?) {
        // A null or post-release listener is a no-op; otherwise it is both tracked here for later
        // detaching and registered on the player.
        if (released || analyticsListener == null) return
        analyticsListeners = analyticsListeners + analyticsListener
        exoPlayer.addAnalyticsListener(analyticsListener)
    }

    override fun addListener(listener: Player.Listener?) {
        if (released || listener == null) return
        listeners = listeners + listener
        exoPlayer.addListener(listener)
    }

    override fun addMediaSource(index: Int, mediaSource: MediaSource) {
        runOnAppThread { exoPlayer.addMediaSource(index, mediaSource) }
    }

    /**
     * Read directly on the calling thread, without the app-thread hop used by most getters.
     */
    override fun getAudioFormat(): Format? = exoPlayer.getAudioFormat()

    override fun getBufferedPosition(): Long = runOnAppThread { exoPlayer.getBufferedPosition() }

    override fun getCurrentPosition(): Long = runOnAppThread { exoPlayer.getCurrentPosition() }

    override fun getCurrentTimeline(): Timeline = runOnAppThread { exoPlayer.getCurrentTimeline() }

    override fun getCurrentTrackSelections(): TrackSelectionArray = runOnAppThread {
        exoPlayer.getCurrentTrackSelections()
    }

    override fun getDuration(): Long = runOnAppThread { exoPlayer.getDuration() }

    override fun getPlayWhenReady(): Boolean = runOnAppThread {
        exoPlayer.getPlayWhenReady()
    }

    /**
     * Returned without runOnAppThread, like getAudioFormat and getVideoFormat.
     */
    override fun getPlaybackLooper(): Looper = exoPlayer.getPlaybackLooper()

    override fun getPlaybackParameters(): PlaybackParameters = runOnAppThread {
        exoPlayer.getPlaybackParameters()
    }

    override fun getPlaybackState(): Int = runOnAppThread { exoPlayer.getPlaybackState() }

    override fun getRendererCount(): Int = runOnAppThread { exoPlayer.getRendererCount() }

    override fun getRendererType(rendererIndex: Int): Int {
        return runOnAppThread { exoPlayer.getRendererType(rendererIndex) }
    }

    override fun getVideoFormat(): Format? = exoPlayer.getVideoFormat()

    override fun isCurrentWindowLive(): Boolean = runOnAppThread {
        exoPlayer.isCurrentWindowLive()
    }

    /**
     * The flag is set first so concurrent add and remove calls return early, the scope is
     * cancelled so queued metadata dispatches are dropped, and only then is the player released
     * and the tracked sets cleared.
     */
    override fun release() {
        released = true
        scope.cancel()
        releaseInternal()
        resetListeners()
    }

    override fun removeAnalyticsListener(analyticsListener: AnalyticsListener?) {
        if (released || analyticsListener == null) return
        analyticsListeners = analyticsListeners - analyticsListener
        exoPlayer.removeAnalyticsListener(analyticsListener)
    }

    override fun removeListener(listener: Player.Listener?) {
        if (released || listener == null) return
        listeners = listeners - listener
        exoPlayer.removeListener(listener)
    }

    override fun seekTo(windowIndex: Int, positionMs: Long) = runOnAppThread {
        exoPlayer.seekTo(windowIndex, positionMs)
    }

    override fun seekTo(positionMs: Long) {
        runOnAppThread { exoPlayer.seekTo(positionMs) }
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        runOnAppThread { exoPlayer.setPlayWhenReady(playWhenReady) }
    }

    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        runOnAppThread { exoPlayer.setPlaybackParameters(playbackParameters) }
    }

    override fun setSeekParameters(value: SeekParameters) {
        runOnAppThread { exoPlayer.setSeekParameters(value) }
    }

    /**
     * Remembers the surface and clears any holder, so at most one of surface and surfaceHolder is
     * non-null; passing null clears the output on the player.
     */
    override fun setVideoSurface(surface: Surface?) {
        this.surface = surface
        surfaceHolder = null
        runOnAppThread { exoPlayer.setVideoSurface(surface) }
    }

    override fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) {
        this.surfaceHolder = surfaceHolder
        this.surface = null
        runOnAppThread { exoPlayer.setVideoSurfaceHolder(surfaceHolder) }
    }

    /**
     * Values outside 0..1 are clamped; for example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    override fun setVolume(volume: Float) = runOnAppThread {
        exoPlayer.setVolume(volume.coerceIn(0f, 1f))
    }

    /**
     * After stopping, playWhenReady is cleared so a later prepare leaves playback paused until it
     * is requested again.
     */
    override fun stop() = runOnAppThread {
        exoPlayer.stop()
        setPlayWhenReady(false)
    }
}
