package com.bitmovin.player.core.util

import com.bitmovin.player.core.media.TimeUtils

/** Seconds of playback time as a timestamp of a metadata track (µs). */
internal fun secondsToTimestamp(seconds: Double): Long = TimeUtils.secondsToMicroseconds(seconds)
