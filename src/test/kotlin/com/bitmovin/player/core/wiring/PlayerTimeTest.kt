/*
 * Checks that a loaded DASH source's time advances only while playing, with TimeChanged events in
 * increasing order, and that both the time and its events stop on pause. It also checks that Play,
 * Playing and Paused come in that order.
 */
package com.bitmovin.player.core.wiring

import android.os.Looper
import com.bitmovin.player.LocalFiles
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTimeTest {
    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theTimeOfALoadedSourceRunsWhilePlayingWithTimeChangedAndStopsOnPause() {
        val player = Player.create(RuntimeEnvironment.getApplication())
        val times = mutableListOf<Double>()
        val states = mutableListOf<String>()
        // Every TimeChanged time, in order, for the count and ordering checks below.
        player.on(PlayerEvent.TimeChanged::class.java, EventListener { times += it.time })
        player.on(PlayerEvent.Play::class.java, EventListener { states += "Play" })
        player.on(PlayerEvent.Playing::class.java, EventListener { states += "Playing" })
        player.on(PlayerEvent.Paused::class.java, EventListener { states += "Paused" })
        val files = LocalFiles()
        player.load(SourceConfig("${files.base}/content.mpd", SourceType.Dash))
        runFor(100)
        assertTrue(times.isEmpty())

        player.play()
        runFor(1_000)
        // 1 s of looper time plays 1 s of media, give or take 0.03.
        assertEquals(1.0, player.currentTime, 0.03)
        assertTrue(times.size > 10)
        // Sorting leaves the list unchanged only if the times never went backwards.
        assertEquals(times.sorted(), times)
        // The manifest's duration; a static manifest is not live.
        assertEquals(40.0, player.duration, 0.0)
        assertFalse(player.isLive)

        player.pause()
        // Taken right after pause; neither the time nor the number of updates may change during
        // the next 500 ms.
        val paused = player.currentTime
        val count = times.size
        runFor(500)
        assertEquals(paused, player.currentTime, 0.0)
        assertEquals(count, times.size)
        // Playing follows Play once the engine's position advances.
        assertEquals(listOf("Play", "Playing", "Paused"), states)
        // Ends the local file server once the checks have passed.
        files.stop()
    }
}
