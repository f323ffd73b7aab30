/*
 * Converts among seconds, milliseconds and microseconds. The seconds-to-integer conversions round
 * to the nearest unit, while usToMs drops the remainder.
 */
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

    /**
     * Integer division truncates toward zero: 1999 µs gives 1 ms, and -1999 µs gives -1 ms.
     */
    @JvmStatic
    fun usToMs(microseconds: Long): Long = microseconds / 1000

    fun Double.toMicros(): Long = secondsToMicroseconds(this)
}

internal fun millisToSeconds(millis: Long): Double = millis / 1000.0

internal fun Long.msToSeconds(): Double = millisToSeconds(this)

/** Seconds as µs. */
internal fun Double.toUs(): Long = TimeUtils.secondsToMicroseconds(this)
