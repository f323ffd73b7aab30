/*
 * Implements the player's playback controls by passing play, pause, seek, speed and time-shift
 * requests to an ExoPlayer adapter, a seek service and a time-shift service. Two listeners are
 * registered at construction, and they turn first-frame, dropped-frame and video-size callbacks
 * into player events. Speed is kept in two fields: the value set through playbackSpeed, and a rate
 * from setPlaybackRate that overrides it while non-zero. A DVR-window-exceeded event sets a
 * pending flag that jumps playback to live, either at once when playback is active or on the next
 * play call.
 */
package com.bitmovin.player.core.source

import com.bitmovin.media3.common.PlaybackParameters
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.VideoSize
import com.bitmovin.media3.exoplayer.SeekParameters
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.player.api.SeekMode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.playlist.ReplayMode
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.media.TimeUtils
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.store.PlaybackStateFlow
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.time.SeekService
import kotlinx.coroutines.cancel

internal class PlaybackController(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val configService: ConfigService,
    private val exoPlayer: ExoPlayerAdapter,
    private val sourceProvider: SourceProvider,
    private val timeShiftService: TimeShiftService,
    private val seekService: SeekService,
) : PlaybackControls {

    private val mainScope = scopeProvider.createMainScope()

    /**
     * currentSpeed holds the value set through playbackSpeed, and requestedSpeed holds the
     * override from setPlaybackRate, where 0 means no override.
     */
    private var currentSpeed = 1f
    private var requestedSpeed = 0f
    private var droppedFrames: Int = 0

    /**
     * Set by onDvrWindowExceeded, cleared by every time shift, and read by play to decide whether
     * to jump to live.
     */
    private var dvrExceededPending = false
    private var seekInProgress: Boolean = false
    private var disposed = false

    private val videoFrameListener = object : Player.Listener {
        override fun onRenderedFirstFrame() {
            eventEmitter.emit(PlayerEvent.RenderFirstFrame())
        }
    }

    private val analyticsListener = object : AnalyticsListener {
        override fun onDroppedVideoFrames(
            eventTime: AnalyticsListener.EventTime,
            droppedFrameCount: Int,
            elapsedMs: Long,
        ) {
            // Keeps a running total for getDroppedFrames, while the emitted event carries only
            // this callback's count, with elapsed milliseconds converted to seconds.
            droppedFrames += droppedFrameCount
            eventEmitter.emit(PlayerEvent.DroppedVideoFrames(droppedFrameCount, TimeUtils.toSeconds(elapsedMs)))
        }

        override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
            // Width times pixel aspect over height, so 1920x1080 with a pixel ratio of 1.0 gives
            // about 1.78. An unknown size emits nothing, and a zero height yields 1 instead of
            // dividing by zero.
            val pixelRatio = if (videoSize == VideoSize.UNKNOWN) {
                null
            } else if (videoSize.height == 0) {
                1f
            } else {
                (videoSize.width * videoSize.pixelWidthHeightRatio) / videoSize.height
            }

            pixelRatio?.let {
                eventEmitter.emit(PlayerEvent.VideoSizeChanged(videoSize.width, videoSize.height, it))
            }
        }
    }

    init {
        eventEmitter.on(PlayerEvent.DvrWindowExceeded::class, ::onDvrWindowExceeded)

        resetState()

        exoPlayer.addListener(videoFrameListener)
        exoPlayer.addAnalyticsListener(analyticsListener)
    }

    private val playbackState: PlaybackState
        get() = store.playbackState.state.value

    override var playbackSpeed: Float
        get() = currentSpeed
        set(speed) {
            // Zero and negative speeds are ignored, and the stored speed stays unchanged.
            if (speed <= 0f) return

            currentSpeed = speed

            // While an override is active the new speed is only stored. For example, after
            // setPlaybackRate(2), setting playbackSpeed to 1.5 keeps playback at 2 until
            // setPlaybackRate(0) applies 1.5.
            if (requestedSpeed != 0f) {
                return
            }

            // The current pitch is carried over so that only the speed changes.
            exoPlayer.setPlaybackParameters(PlaybackParameters(speed, exoPlayer.playbackParameters.pitch))
        }

    // A non-zero rate takes precedence over playbackSpeed; zero falls back to it
    override fun setPlaybackRate(speed: Float) {
        // A negative rate is ignored and leaves the current override in place.
        if (speed < 0f) return
        requestedSpeed = speed

        if (speed == 0f) {
            exoPlayer.setPlaybackParameters(PlaybackParameters(playbackSpeed, exoPlayer.playbackParameters.pitch))
        } else {
            exoPlayer.setPlaybackParameters(PlaybackParameters(requestedSpeed, exoPlayer.playbackParameters.pitch))
        }
    }

    override val isLive: Boolean
        get() = exoPlayer.isCurrentWindowLive

    override fun getDroppedFrames() = droppedFrames
    override fun setSeekMode(mode: SeekMode?) {
        exoPlayer.setSeekParameters(
            when (mode) {
                SeekMode.Exact -> SeekParameters.EXACT
                SeekMode.NextSync -> SeekParameters.NEXT_SYNC
                SeekMode.ClosestSync -> SeekParameters.CLOSEST_SYNC
                SeekMode.PreviousSync -> SeekParameters.PREVIOUS_SYNC
                // A null mode is treated the same as Exact.
                null -> SeekParameters.EXACT
            },
        )
    }

    override fun replay() {
        // LastSource restarts from time 0 of the last source and any other mode from the first,
        // both as non-accurate seeks; first() and last() throw if there are no sources.
        when (configService.playerConfig.replayMode) {
            ReplayMode.LastSource -> seekWithService(sourceProvider.sources.last(), 0.0, false)
            else -> seekWithService(sourceProvider.sources.first(), 0.0, false)
        }
        PlaybackStateFlow.reset(store, eventEmitter)
    }

    override fun play() {
        exoPlayer.playWhenReady = true
        // Resolves a DVR jump that was deferred because playback was not active when the event
        // arrived.
        if (dvrExceededPending) {
            seekToLive()
        }
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
    }

    override fun seekToSource(source: Source, time: Double) {
        // A seek made while playback is Finished is requested as non-accurate.
        val accurate = playbackState != PlaybackState.Finished
        seekWithService(source, time, accurate)
    }

    override fun seek(time: Double) {
        val accurate = playbackState != PlaybackState.Finished
        seekInCurrentSource(time, accurate)
    }

    override fun dispose() {
        // Cancels the coroutine scope, unsubscribes and detaches both listeners; disposed then
        // makes a late DVR event a no-op.
        mainScope.cancel()
        eventEmitter.off(::onDvrWindowExceeded)
        exoPlayer.removeListener(videoFrameListener)
        exoPlayer.removeAnalyticsListener(analyticsListener)
        disposed = true
    }

    override fun timeShift(time: Double) {
        timeShiftTo(time, true)
    }

    override fun timeShiftTo(targetTime: Double, completeBufferInAdvance: Boolean) {
        timeShiftService.timeShift(targetTime, completeBufferInAdvance)
        // Any explicit time shift drops the pending flag, so a later play does not jump to live.
        dvrExceededPending = false
    }

    override fun seekInCurrentSource(
        time: Double,
        accurate: Boolean,
    ) {
        seekWithService(sourceProvider.currentSource, time, accurate)
    }

    private fun onDvrWindowExceeded(dvrWindowExceeded: PlayerEvent.DvrWindowExceeded) {
        if (disposed) return
        dvrExceededPending = true
        // Only seeks at once when the playback state counts as active; otherwise the flag waits
        // for play.
        if (playbackState.isActive()) {
            seekToLive()
        }
    }

    private fun seekWithService(source: Source, time: Double, accurate: Boolean) {
        seekService.seek(source, time, accurate)
    }

    private fun resetState() {
        droppedFrames = 0
        dvrExceededPending = false
        seekInProgress = false
    }

    private fun seekToLive() {
        dvrExceededPending = false
        // Clears the flag and shifts to time 0.0 through timeShift, which requests a complete
        // buffer in advance.
        timeShift(0.0)
    }
}
