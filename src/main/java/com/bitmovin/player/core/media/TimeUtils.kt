package com.bitmovin.player.core.media

/**
 * Conversions from the player's seconds to the engine's units.
 */
object TimeUtils {
    @JvmStatic
    fun secondsToMicroseconds(seconds: Double): Long = Math.round(seconds * 1_000_000)

    @JvmStatic
    fun secondsToMilliseconds(seconds: Double): Long = Math.round(seconds * 1000)

    @JvmStatic
    fun toSeconds(milliseconds: Long): Double = milliseconds / 1000.0
}

internal fun millisToSeconds(millis: Long): Double = millis / 1000.0

internal fun Long.msToSeconds(): Double = millisToSeconds(this)
