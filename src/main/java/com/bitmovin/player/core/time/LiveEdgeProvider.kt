package com.bitmovin.player.core.time

import com.bitmovin.player.base.internal.Disposable

/**
 * The live edge of the active source and where playback stands against it, in seconds (0 while
 * the source is not live).
 */
internal interface LiveEdgeProvider : Disposable {
    /** The live edge in seconds of playback time. */
    val liveEdgeTime: Double

    /** The playback position minus the live edge (not positive while behind the edge). */
    val relativePosition: Double

    /** The furthest time shift possible (not positive; 0 when time shift is not offered). */
    val maxTimeShift: Double
}
