package com.bitmovin.player.core.time

import com.bitmovin.player.api.source.SourceType

/**
 * The player's time against a source's media time. A live window's playback time is wall-clock
 * (its window start is a wall-clock ms), so its times are converted: media time counts from the
 * window start. Other windows play in media time.
 */
internal object TimeConverter {
    fun isTimeConverted(windowInformation: WindowInformation): Boolean = windowInformation.isLive
}

/** A window without a live edge, as a progressive file's: its media time is its playback time. */
internal fun WindowInformation.isProgressive(): Boolean = !TimeConverter.isTimeConverted(this)

/** Media [time] in seconds of this window as playback time in seconds. */
@Suppress("UNUSED_PARAMETER")
internal fun WindowInformation.convertTime(time: Double, type: SourceType): Double =
    if (TimeConverter.isTimeConverted(this)) windowStart() / 1000.0 + time else time

/** The window's start as playback time in seconds: nothing before it can be played. */
internal fun WindowInformation.toTime(): Double = windowStart() / 1000.0
