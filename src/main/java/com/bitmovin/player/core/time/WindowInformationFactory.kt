package com.bitmovin.player.core.time

import android.os.SystemClock
import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.core.media.ReferenceClock

/** The playable window of a source that is not live, in ms. */
internal data class VodWindowInformation(
    private val windowStartMs: Long,
    private val windowEndMs: Long,
) : WindowInformation {
    override fun windowStart(): Long = windowStartMs

    override fun windowEnd(): Long = windowEndMs

    override fun duration(): Long = windowEndMs - windowStartMs
}

/** The part of a source's window that is played: from [startTime] ms into it, [duration] ms long. */
internal data class ClippingWindow(val startTime: Long, val duration: Long)

/** The part of this window from [startTime] ms into it, at most [duration] ms long. */
internal fun WindowInformation.convert(startTime: Long, duration: Long): WindowInformation {
    val start = windowStart() + startTime
    val end = minOf(windowEnd(), start + duration)
    return when (this) {
        is LiveEdgeState -> copy(windowStartMs = start, windowEndMs = end, liveEdgePosition = (liveEdgePosition - startTime).coerceIn(0, end - start))
        else -> VodWindowInformation(start, end)
    }
}

/** The window information of an engine window. */
internal object WindowInformationFactory {
    /**
     * None while the window's duration is unknown, or for a live window without wall-clock times.
     * A live window ends now on the wall clock, and its live edge is at its end in playback time, as
     * seen now on the monotonic clock (the player's, on which seeks and the edge's advance are counted);
     * a window that is not live starts at its wall-clock start, or 0 without one.
     */
    fun create(window: Timeline.Window): WindowInformation? {
        val durationMs = window.durationMs.takeIf { it != C.TIME_UNSET } ?: return null
        if (!window.isLive) {
            val start = window.windowStartTimeMs.takeIf { it != C.TIME_UNSET } ?: 0L
            return VodWindowInformation(start, start + durationMs)
        }
        val start = window.windowStartTimeMs.takeIf { it != C.TIME_UNSET } ?: return null
        return LiveEdgeState(start, start + durationMs, durationMs, ReferenceClock.Monotonic, SystemClock.elapsedRealtime())
    }
}
