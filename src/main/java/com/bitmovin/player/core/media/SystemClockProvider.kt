package com.bitmovin.player.core.media

import android.os.SystemClock

/** The clocks of the system: time since boot and wall-clock time, in ms. */
internal class SystemClockProvider : ClockProvider {
    override fun getCurrentTime(): Long = SystemClock.elapsedRealtime()

    override fun getWallClockTime(): Long = System.currentTimeMillis()
}
