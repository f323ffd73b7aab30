package com.bitmovin.player.core.time

import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.source.PlaybackControls

/**
 * The player's times in seconds: duration, time shift against the live edge and the live
 * latency, which it keeps toward [targetLatency] by playback rate or seek.
 */
internal interface TimeService : Disposable {
    /** Playback in seconds from the start of the window, infinite for live, -1 while unknown. */
    val duration: Double

    /** The live edge in seconds of playback time. */
    val liveEdgeTime: Double

    /** How far behind the live edge playback is, in seconds (not negative). */
    val latency: Double

    /** The furthest time shift possible, in seconds (not positive; 0 when there is none). */
    val maxTimeShift: Double

    /** The current time shift, in seconds between [maxTimeShift] and 0. */
    val timeShift: Double

    /** The latency to keep, in seconds; -1 while no low-latency config is set. */
    var targetLatency: Double

    val catchupConfig: LowLatencySynchronizationConfig?

    val fallbackConfig: LowLatencySynchronizationConfig?

    fun setCatchupConfig(catchupConfig: LowLatencySynchronizationConfig)

    fun setFallbackConfig(fallbackConfig: LowLatencySynchronizationConfig)

    /** Now on the player's clock (the monotonic one of [com.bitmovin.player.core.media.ClockProvider]), in ms. */
    fun getCurrentTime(): Long

    /** The playback the latency control acts on. */
    fun attachPlaybackService(playbackService: PlaybackControls)
}

/** A time shift is not positive: a position past the live edge counts as no shift. */
internal fun clampTimeShift(timeShift: Double): Double = timeShift.coerceAtMost(0.0)
