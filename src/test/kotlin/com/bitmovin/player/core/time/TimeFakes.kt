package com.bitmovin.player.core.time

import android.os.SystemClock
import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.media.ClockProvider
import java.lang.reflect.Proxy

/** The engine as the time code reads it: position, duration and timeline that the test sets. */
internal class FakeEngine {
    var positionMs = 0L
    var durationMs = 0L
    var timeline: Timeline = OneWindowTimeline(0)

    val adapter: ExoPlayerAdapter = Proxy.newProxyInstance(
        ExoPlayerAdapter::class.java.classLoader,
        arrayOf(ExoPlayerAdapter::class.java),
    ) { _, method, _ ->
        when (method.name) {
            "getCurrentPosition" -> positionMs
            "getDuration" -> durationMs
            "getCurrentTimeline" -> timeline
            else -> null
        }
    } as ExoPlayerAdapter
}

internal class OneWindowTimeline(private val windowDurationMs: Long) : Timeline() {
    override fun getWindowCount() = 1

    override fun getWindow(windowIndex: Int, window: Window): Window =
        window.apply { durationUs = windowDurationMs * 1000 }

    override fun getPeriod(periodIndex: Int, period: Period) = period

    override fun getPeriodByUid(uid: Any, period: Period) = period
}

/** Robolectric's clock: it moves as the main looper is idled for a time. */
internal class LooperClock : ClockProvider {
    override fun getCurrentTime(): Long = SystemClock.uptimeMillis()

    override fun getWallClockTime(): Long = System.currentTimeMillis()
}
