package com.bitmovin.player.core.time

import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.media.ReferenceClock

/**
 * The playable window of a source, in ms.
 */
internal interface WindowInformation {
    fun windowStart(): Long

    fun windowEnd(): Long

    fun duration(): Long
}

/**
 * A live window as seen at [timestamp] ms of [referenceClock]: its start and end in wall-clock
 * ms, the live edge at [liveEdgePosition] ms of playback time, and [windowStartShift] ms by
 * which the window start has moved since the session's first live window.
 */
internal data class LiveEdgeState(
    private val windowStartMs: Long,
    private val windowEndMs: Long,
    val liveEdgePosition: Long,
    val referenceClock: ReferenceClock,
    val timestamp: Long,
    val windowStartShift: Long = 0,
) : WindowInformation {
    override fun windowStart(): Long = windowStartMs

    override fun windowEnd(): Long = windowEndMs

    override fun duration(): Long = windowEndMs - windowStartMs
}

internal val WindowInformation.isLive: Boolean
    get() = this is LiveEdgeState

/** The live edge of the first live state of a session, taken at [captureTime] ms. */
internal data class LiveEdgeSnapshot(val captureTime: Long, val liveEdge: Long) {
    companion object {
        fun from(state: LiveEdgeState) = LiveEdgeSnapshot(state.timestamp, state.liveEdgePosition)
    }
}

/**
 * What the edge extrapolated from a session's snapshot is ahead of the edge in playback time:
 * the ms by which the window start has moved since, as playback time counts from the start.
 */
internal fun liveEdgeCorrection(state: LiveEdgeState): Long = state.windowStartShift

/** The live edge at [nowTicks] (µs on [LiveEdgeState.referenceClock]) in live-edge time: the window end moved on since [LiveEdgeState.timestamp], in µs. */
internal fun LiveEdgeState.toLiveEdgeTime(nowTicks: Long): Long = (windowEnd() - timestamp) * 1000 + nowTicks

/** The live edge at [nowTicks] (µs on [LiveEdgeState.referenceClock]) in playback time, in µs. */
internal fun LiveEdgeState.toPlaybackTime(nowTicks: Long): Long = (liveEdgePosition - timestamp) * 1000 + nowTicks

/**
 * A live-edge [time] in ms as playback time in seconds: live-edge time and playback time differ by
 * the window end less the live edge position, for sources of every [type].
 */
@Suppress("UNUSED_PARAMETER")
internal fun LiveEdgeState.toPlaybackTime(time: Double, type: SourceType): Double =
    (time - windowEnd() + liveEdgePosition) / 1000.0
