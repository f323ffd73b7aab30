package com.bitmovin.player.core.media

/** The clocks the player reads, in ms. */
internal interface ClockProvider {
    /** Monotonic time since boot. */
    fun getCurrentTime(): Long

    /** Wall-clock time since the epoch. */
    fun getWallClockTime(): Long
}

/** The clock a time was taken on. */
internal enum class ReferenceClock {
    Monotonic,
    WallClock,
}

internal fun ClockProvider.currentTime(clock: ReferenceClock): Long =
    when (clock) {
        ReferenceClock.Monotonic -> getCurrentTime()
        ReferenceClock.WallClock -> getWallClockTime()
    }
