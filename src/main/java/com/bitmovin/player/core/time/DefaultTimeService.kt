/*
 * Keeps live playback near a target latency and reports time values such as duration, latency and
 * time shift. Player event listeners start or cancel two coroutine loops on one main scope. The 25
 * ms loop runs while playing: it adds up the latency drift caused by non-default speeds, then
 * corrects latency with a playback rate or a time shift, then checks the DVR window. The 100 ms
 * loop runs while paused or stalled: it records the current latency as an override target and
 * stops once the DVR window is exceeded. attachPlaybackService must be called before any event
 * arrives, and dispose stops everything.
 */
package com.bitmovin.player.core.time

import com.bitmovin.media3.common.C
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.live.LowLatencyConfig
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.buffer.BufferGuard
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getWindowOrNull
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.media.msToSeconds
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.PlaybackControls
import com.bitmovin.player.core.store.PlayerStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

internal class DefaultTimeService(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val configService: ConfigService,
    private val bufferGuard: BufferGuard,
    private val exoPlayer: ExoPlayerAdapter,
    private val timeProvider: ClockProvider,
    private val liveEdgeProvider: LiveEdgeProvider
) : TimeService {

    /**
     * Both latency jobs are launched here, so cancelling this scope in dispose ends them together.
     */
    private val scope = scopeProvider.createMainScope()
    /**
     * Set only through attachPlaybackService; every listener, both loops and duration read it and
     * would throw if it were still unset.
     */
    private lateinit var playbackService: PlaybackControls

    private var adjustLatencyJob: Job? = null
    private var adjustTargetLatencyJob: Job? = null
    /**
     * Seconds added to the target latency in correctLatency; reset to 0 by resetLatencyState.
     */
    private var latencyOffset: Double = 0.0
    private var lowLatencyConfig: LowLatencyConfig? = null
    /**
     * True only between applySyncCorrection's own timeShift call and the TimeShift event that
     * follows it.
     */
    private var timeShiftActive: Boolean = false
    private var disposed: Boolean = false

    /**
     * A value of -1 means no override; correctLatency uses it only when it is 0 or more.
     */
    private var targetLatencyOverride: Double = -1.0
    /**
     * Starts at -1; a first gap larger than 75 ms is discarded in accumulateLatencyOffset like any
     * other.
     */
    private var lastUpdateTime = -1L

    private val playListener = { _: PlayerEvent.Play ->
        if (!disposed) {
            // Resuming ends the loop that tracked latency while paused, so the latest override
            // stays as the target to correct toward.
            adjustTargetLatencyJob?.cancel()
            if (playbackService.isLive) {
                startAdjustLatencyJob()
            }
        }
    }

    private val pausedListener = { _: PlayerEvent.Paused ->
        if (!disposed) {
            // Correction stops while paused; the target loop takes over and keeps the paused
            // latency as the target.
            adjustLatencyJob?.cancel()
            if (playbackService.isLive) {
                startAdjustTargetLatencyJob()
            }
        }
    }

    private val stallStartedListener = { _: PlayerEvent.StallStarted ->
        if (!disposed) {
            if (playbackService.isLive) {
                // The correction loop is not cancelled here, so both loops run during a stall.
                startAdjustTargetLatencyJob()
            }
        }
    }

    private val stallEndedListener = { _: PlayerEvent.StallEnded ->
        if (!disposed) {
            // Only a stall that ends during active playback stops the target loop; a stall ending
            // while paused keeps it running.
            if (playbackService.isLive && isPlaying()) {
                adjustTargetLatencyJob?.cancel()
            }
        }
    }

    private val timeShiftListener = { event: PlayerEvent.TimeShift ->
        if (!disposed) {
            startAdjustTargetLatencyJob()
            // applySyncCorrection sets timeShiftActive just before its own timeShift. The event
            // that follows only clears the flag, so only other time shifts set an override from
            // -target (within the time-shift window, to which the shift is clamped).
            if (timeShiftActive) {
                timeShiftActive = false
            } else {
                // Example: target -10 with maxTimeShift -30 gives max -10, so the override is 10
                // seconds; a target of -40 is clamped to -30, giving 30.
                setTargetLatencyOverride(-max(event.target, maxTimeShift))
            }
        }
    }

    private val playlistTransitionListener = { _: PlayerEvent.PlaylistTransition ->
        if (!disposed) {
            resetLatencyState()
        }
    }

    /**
     * The listeners are held in vals so that dispose can pass the same instances to off.
     */
    init {
        resetLatencyState()

        eventEmitter.on(PlayerEvent.Play::class, playListener)
        eventEmitter.on(PlayerEvent.Paused::class, pausedListener)
        eventEmitter.on(PlayerEvent.StallStarted::class, stallStartedListener)
        eventEmitter.on(PlayerEvent.StallEnded::class, stallEndedListener)
        eventEmitter.on(PlayerEvent.TimeShift::class, timeShiftListener)
        eventEmitter.on(PlayerEvent.PlaylistTransition::class, playlistTransitionListener)
    }

    private fun resetLatencyState() {
        latencyOffset = 0.0
        lowLatencyConfig = getLowLatencyConfig()
    }

    override fun attachPlaybackService(playbackService: PlaybackControls) {
        this.playbackService = playbackService
    }

    override val liveEdgeTime: Double
        get() = liveEdgeProvider.liveEdgeTime

    override fun dispose() {
        // Set first, so events delivered after disposal are ignored by every listener.
        disposed = true
        scope.cancel()
        eventEmitter.off(playListener)
        eventEmitter.off(pausedListener)
        eventEmitter.off(stallStartedListener)
        eventEmitter.off(stallEndedListener)
        eventEmitter.off(timeShiftListener)
        eventEmitter.off(playlistTransitionListener)
        liveEdgeProvider.dispose()
    }

    override val catchupConfig: LowLatencySynchronizationConfig?
        get() = lowLatencyConfig?.catchupConfig

    override fun getCurrentTime(): Long = timeProvider.getCurrentTime()

    override val duration: Double
        get() = when {
            playbackService.isLive -> Double.POSITIVE_INFINITY
            // Non-live durations come from the ExoPlayer in milliseconds; an unset duration
            // reports -1.
            exoPlayer.duration != C.TIME_UNSET -> exoPlayer.duration.msToSeconds()
            else -> -1.0
        }

    override val fallbackConfig: LowLatencySynchronizationConfig?
        get() = lowLatencyConfig?.fallbackConfig

    override val latency: Double
        get() = -liveEdgeProvider.relativePosition

    override val maxTimeShift: Double
        get() = liveEdgeProvider.maxTimeShift

    override var targetLatency: Double
        get() = lowLatencyConfig?.targetLatency ?: -1.0
        set(value) {
            val config = lowLatencyConfig
            if (config == null) {
                lowLatencyConfig = LowLatencyConfig(value)
            } else {
                config.targetLatency = value
            }
        }

    override val timeShift: Double
        get() = max(clampTimeShift(liveEdgeProvider.relativePosition), maxTimeShift)

    override fun setCatchupConfig(catchupConfig: LowLatencySynchronizationConfig) {
        if (lowLatencyConfig == null) {
            lowLatencyConfig = LowLatencyConfig()
        }
        // A config is created first, so this assignment never meets null.
        lowLatencyConfig!!.catchupConfig = catchupConfig
    }

    override fun setFallbackConfig(fallbackConfig: LowLatencySynchronizationConfig) {
        if (lowLatencyConfig == null) {
            lowLatencyConfig = LowLatencyConfig()
        }
        lowLatencyConfig!!.fallbackConfig = fallbackConfig
    }

    private fun startAdjustLatencyJob() {
        adjustLatencyJob?.cancel()
        adjustLatencyJob = scope.launch {
            // Polls every 25 ms; for non-live sources it does nothing but keeps waiting, so it
            // resumes work if the source becomes live.
            while (isActive) {
                if (playbackService.isLive) {
                    accumulateLatencyOffset()
                    correctLatency()
                    emitDvrWindowExceeded()
                }
                delay(25L)
            }
        }
    }

    private fun startAdjustTargetLatencyJob() {
        adjustTargetLatencyJob?.cancel()
        adjustTargetLatencyJob = scope.launch {
            while (isActive) {
                // The override follows the paused or stalled latency every 100 ms.
                if (!isPlaying()) {
                    // While not playing, the current latency becomes the target latency
                    setTargetLatencyOverride(-liveEdgeProvider.relativePosition)
                }

                // An exceeded window clears the override (0 becomes -1) and ends this loop; the
                // event is emitted on each tick it is exceeded.
                if (emitDvrWindowExceeded()) {
                    setTargetLatencyOverride(0.0)
                    cancel()
                }

                delay(100L)
            }
        }
    }

    private fun setTargetLatencyOverride(value: Double) {
        // A value of 0 turns into -1, so 0 always means no override rather than a zero-second
        // target.
        targetLatencyOverride = if (value == 0.0) -1.0 else value
    }

    /**
     * @param delta delta between target and current latency.
     * A positive delta means the playback is ahead of target latency and must decelerate the playback.
     * A negative delta means the playback is behind target latency and must fast-forward playback.
     * @return true if latency was adjusted
     *         false if latency was not adjusted
     */
    private fun applyLatencyCorrection(delta: Double, config: LowLatencyConfig): Boolean {
        return when {
            delta < 0 -> {
                // Playback is behind target latency
                if (bufferGuard.hasEnoughBuffer()) {
                    applySyncCorrection(delta, config.catchupConfig, config)
                } else {
                    false
                }
            }

            delta > 0 -> {
                applySyncCorrection(delta, config.fallbackConfig, config)
            }

            else -> {
                false
            }
        }
    }

    private fun applySyncCorrection(delta: Double, syncConfig: LowLatencySynchronizationConfig, config: LowLatencyConfig): Boolean {
        val exceedsPlaybackThreshold = abs(delta) > syncConfig.playbackRateThreshold
        val exceedsSeekThreshold = abs(delta) > syncConfig.seekThreshold

        return when {
            // The seek check comes first, so a delta beyond both thresholds time-shifts. Example:
            // seekThreshold 5 and playbackRateThreshold 0.5 give a rate change for delta -2 and a
            // time shift for delta -6.
            exceedsSeekThreshold -> {
                // Set before the call so timeShiftListener treats the resulting event as this
                // correction's own and sets no override.
                timeShiftActive = true
                // The shift goes to the configured targetLatency, not to an override.
                playbackService.timeShift(-config.targetLatency)
                true
            }

            exceedsPlaybackThreshold -> {
                playbackService.setPlaybackRate(syncConfig.playbackRate)
                true
            }

            else -> {
                false
            }
        }
    }

    // Shifts the target latency by the time gained or lost through a non-default playback speed
    private fun accumulateLatencyOffset() {
        val currentTime = timeProvider.getCurrentTime()
        val delta = currentTime - lastUpdateTime
        lastUpdateTime = currentTime

        // Gaps above 75 ms are skipped without adding to the offset, for example the first call or
        // a resume after pause.
        if (delta > 75L) {
            return
        }

        val playbackSpeed = playbackService.playbackSpeed
        if (playbackSpeed == 1.0f) {
            return
        }

        val deltaS = delta.msToSeconds()
        val actualDeltaS = deltaS * playbackSpeed

        // Example: 25 ms at speed 1.2 gives 0.025 - 0.03 = -0.005 s; at speed 0.8 it gives +0.005
        // s.
        val offset = deltaS - actualDeltaS
        latencyOffset += offset
    }

    private fun isPlaying(): Boolean {
        return store.playbackState.state.value.isActive()
    }

    /**
     * Only window 0 of the current timeline is checked.
     */
    private fun isDvrWindowExceeded(): Boolean {
        val currentWindow = exoPlayer.currentTimeline.getWindowOrNull(0)

        // A missing first window counts as exceeded. Otherwise it is exceeded when its duration plus
        // maxTimeShift, in seconds, is greater than the position plus dvrWindowMargin.
        return currentWindow == null ||
            !(currentWindow.durationMs.msToSeconds() + maxTimeShift <= (exoPlayer.currentPosition.msToSeconds() + configService.dvrWindowMargin))
    }

    private fun emitDvrWindowExceeded(): Boolean {
        var dvrWindowExceeded = false
        if (isDvrWindowExceeded()) {
            dvrWindowExceeded = true
            eventEmitter.emit(PlayerEvent.DvrWindowExceeded())
        }

        return dvrWindowExceeded
    }

    private fun correctLatency() {
        // Without a low-latency config no correction is made and the playback rate is not touched.
        val config = lowLatencyConfig ?: return
        val currentLatency = latency
        // Example: target 3, override unset, offset -0.1, latency 5 gives a target of 2.9 and a
        // delta of -2.1, so playback is behind and catch-up applies.
        val targetLatency = (if (targetLatencyOverride >= 0) targetLatencyOverride else config.targetLatency) + latencyOffset
        val delta = targetLatency - currentLatency

        // Every case that applies no correction falls through to this rate call: a zero delta, too
        // little buffer while behind, and a delta under both thresholds.
        if (!applyLatencyCorrection(delta, config)) {
            playbackService.setPlaybackRate(0.0f)
        }
    }

    private fun getLowLatencyConfig(): LowLatencyConfig? {
        // Read again on each playlist transition, so changes made through the setters are replaced
        // by the player config at that point.
        return configService.playerConfig.liveConfig.lowLatencyConfig
    }
}
