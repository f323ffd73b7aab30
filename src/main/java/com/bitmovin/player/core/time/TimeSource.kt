package com.bitmovin.player.core.time

import com.bitmovin.player.base.internal.Disposable

/**
 * The playback time of one kind of playback, in seconds, until disposed.
 */
internal interface TimeSource : Disposable {
    val currentTime: Double
    val maxTimeShift: Double
    val liveLatency: Double

    /** What is added to the playback time to give the absolute time; none by default. */
    fun absoluteTimeOffset(): Double = 0.0

    /** What is added to the playback time to give the time relative to the window start; none by default. */
    fun relativeTimeOffset(): Double = 0.0
}
