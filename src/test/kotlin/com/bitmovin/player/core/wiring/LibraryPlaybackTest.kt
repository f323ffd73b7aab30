/*
 * Drives a player made with Player.create against DASH manifests served by LocalFiles, advancing
 * the main looper's clock with runFor and checking the events it records. Each test instance
 * builds its own player and event list. TimeChanged is kept out of the list, so order and count
 * checks see only the other events. The tests cover playing to the end, a second load, failing
 * manifests, live time shift with low latency, and event stream metadata.
 */
package com.bitmovin.player.core.wiring

import android.os.Looper
import com.bitmovin.player.LocalFiles
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The library's playback through Player.create on the engine stand-in, on files served from this machine. */
@RunWith(RobolectricTestRunner::class)
class LibraryPlaybackTest {
    /**
     * Its base URL starts every URL that load builds; stop ends it after each test.
     */
    private val files = LocalFiles()
    private val player = Player.create(RuntimeEnvironment.getApplication())
    private val events = mutableListOf<Event>()

    init {
        player.on(Event::class.java, EventListener { if (it !is PlayerEvent.TimeChanged) events += it })
    }

    @After
    fun stop() = files.stop()

    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun names() = events.map { it.javaClass.simpleName }

    private fun load(name: String) = player.load(SourceConfig("${files.base}/$name", SourceType.Dash))

    @Test
    fun `a manifest is loaded once with its tracks and qualities before Playing, and plays to its duration`() {
        load("content.mpd")
        player.play()
        runFor(100)
        // If Playing never came, indexOf gives -1, the range below is empty and every check fails.
        val playing = names().indexOf("Playing")
        listOf("Loaded", "VideoQualityAdded", "AudioTrackAdded", "AudioQualityAdded").forEach {
            assertTrue("$it before Playing: ${names()}", names().indexOf(it) in 0 until playing)
        }
        assertEquals(1, names().count { it == "Loaded" })
        assertEquals(LoadingState.Loaded, player.source!!.loadingState)
        assertEquals(listOf(180), player.availableVideoQualities.map { it.height })
        assertEquals(40.0, player.duration, 0.0)

        // 40 more seconds cover the rest of the 40 s duration, so playback has ended before the
        // checks.
        runFor(40_000)
        assertEquals(40.0, player.currentTime, 0.0)
        assertFalse(player.isPlaying)
        assertEquals(1, names().count { it == "PlaybackFinished" })
    }

    @Test
    fun `a second load unloads the first source once and plays the new one from its start`() {
        load("qualities.mpd")
        player.play()
        runFor(3_000)
        // Cleared so the counts below see only what the second load causes.
        events.clear()
        load("content.mpd")
        player.play()
        runFor(3_000)
        assertEquals(1, names().count { it == "Unloaded" })
        assertTrue(names().toString(), names().containsAll(listOf("SourceRemoved", "Loaded", "Playing")))
        assertFalse(names().contains("PlaybackFinished"))
        assertTrue(player.isPlaying)
        assertEquals(40.0, player.duration, 0.0)
        // Three seconds of looper time from 0, less the time before playback begins.
        assertTrue(player.currentTime in 2.5..3.0)
    }

    @Test
    fun `a manifest that answers 404 or refuses the connection is a source error and never plays`() {
        // Binding port 0 takes a free port and use closes it at once, so nothing listens there
        // when the player connects.
        val closedPort = ServerSocket(0).use { it.localPort }
        for (url in listOf("${files.base}/missing.mpd", "http://127.0.0.1:$closedPort/content.mpd")) {
            player.load(SourceConfig(url, SourceType.Dash))
            player.play()
            runFor(1_000)
            assertTrue(player.source!!.loadingState != LoadingState.Loaded)
            assertEquals(0.0, player.currentTime, 0.0)
        }
        // One error for each of the two URLs.
        assertEquals(2, events.count { it is SourceEvent.Error })
        assertFalse(names().contains("Playing"))
    }

    @Test
    fun `a live manifest starts at its live offset, shifts in time and its edge moves with the clock`() {
        load("live.mpd")
        player.play()
        runFor(3_000)
        assertTrue(player.isLive)
        // The time shift window reaches 90 s behind the live edge.
        assertEquals(-90.0, player.maxTimeShift, 1.0)
        // The manifest's suggested presentation delay (6 s) behind the live edge, which advances while playing.
        assertEquals(-6.0, player.timeShift, 0.5)
        // Low latency: 3 s behind a target of 3 s plays at 1.5 (the latency falls 1 s in 2 s); past the
        // seek threshold it seeks to the target.
        player.lowLatency.targetLatency = 3.0
        player.lowLatency.catchupConfig = LowLatencySynchronizationConfig(1.0, 60.0, 1.5f)
        runFor(2_000)
        assertEquals(5.0, player.lowLatency.latency, 0.3)
        // A seek threshold of 1.5 lies below the 2 s between a latency of 5 and the target of 3,
        // so the player seeks to 3.
        player.lowLatency.catchupConfig = LowLatencySynchronizationConfig(1.0, 1.5, 1.5f)
        runFor(100)
        assertEquals(3.0, player.lowLatency.latency, 0.5)
        // Thresholds of 60 and 100 s lie far above the latency, so neither catch-up nor seeking
        // moves the position during the time shifts below.
        player.lowLatency.catchupConfig = LowLatencySynchronizationConfig(60.0, 100.0, 1f)

        player.timeShift(-50.0)
        runFor(12_000)
        // After 12 s of playing the shift is still -50, because the position moves with the
        // advancing edge.
        assertEquals(-50.0, player.timeShift, 0.5)
        player.timeShift(-200.0)
        runFor(2_000)
        // -200 lies past the 90 s window, so the shift stops at its limit of -90.
        assertEquals(-90.0, player.timeShift, 1.0)
        // The two timeShift calls account for two of each; the third of each comes from a shift
        // the player made itself.
        assertEquals(3, names().count { it == "TimeShift" })
        assertEquals(3, names().count { it == "TimeShifted" })
    }

    @Test
    fun `a manifest's event stream is parsed at load and its metadata comes at its time`() {
        load("events.mpd")
        player.play()
        runFor(2_000)
        assertEquals(3.0, events.filterIsInstance<SourceEvent.MetadataParsed>().single().metadata.startTime, 0.0)
        // Parsed at load but not yet played: at 2 s, the event's start time of 3 s is still ahead.
        assertTrue(events.none { it is PlayerEvent.Metadata })
        runFor(2_000)
        assertEquals(3.0, events.filterIsInstance<PlayerEvent.Metadata>().single().metadata.startTime, 0.0)
    }
}
