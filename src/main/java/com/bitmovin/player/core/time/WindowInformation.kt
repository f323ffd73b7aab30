package com.bitmovin.player.core.time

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
