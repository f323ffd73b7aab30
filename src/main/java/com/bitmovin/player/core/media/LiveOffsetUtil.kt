package com.bitmovin.player.core.media

/**
 * Conversions from the engine's units to the player's seconds.
 */
object LiveOffsetUtil {
    @JvmStatic
    fun microsecondsToSeconds(microseconds: Long): Double = microseconds / 1_000_000.0
}
