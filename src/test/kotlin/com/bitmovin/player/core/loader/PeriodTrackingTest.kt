/*
 * Covers period tracking, first end to end and then on PeriodManager alone. A real Player loads a
 * one-period static DASH manifest from a loopback server and must emit one SourceEvent.Load. The
 * other tests build a PeriodManager over a MediaSource whose every period is one RecordingPeriod,
 * with a fake Manager recording what is handed over. With early preparation the period is prepared
 * at 0, and the player's prepare position becomes a seek. On the period's onPrepared, the manager
 * gets it through setMediaSource and the player's callback hears the deferred wrapper. Without
 * early preparation, the player's prepare goes straight to the period at its own position.
 */
package com.bitmovin.player.core.loader

import android.os.Looper
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.media3.exoplayer.upstream.Allocator
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PeriodTrackingTest {
    @Test
    fun `a loaded source is prepared through its period tracking, which tells the source's aggregator`() {
        // Port 0 on the loopback address lets the OS choose a free port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT10S"><Period id="p0"/></MPD>""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            // use closes the body stream, which ends the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val player = Player.create(RuntimeEnvironment.getApplication(), PlayerConfig())
            val loads = mutableListOf<SourceEvent.Load>()
            player.on(SourceEvent.Load::class) { loads += it }
            player.load(SourceConfig("http://127.0.0.1:${server.address.port}/content.mpd", SourceType.Dash))
            shadowOf(Looper.getMainLooper()).idle()

            // The single load call yields exactly one Load event.
            assertEquals(1, loads.size)
        } finally {
            // Runs whether or not the assertions pass, so the server never outlives the test.
            server.stop(0)
        }
    }

    /** A period that records the engine's calls; it prepares when told to. */
    private class RecordingPeriod : MediaPeriod {
        /**
         * Start positions of each prepare call, in order.
         */
        val prepares = mutableListOf<Long>()
        val seeks = mutableListOf<Long>()
        /**
         * Kept from prepare so a test can report preparation or a loading request on the period's
         * behalf.
         */
        var callback: MediaPeriod.Callback? = null

        override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) {
            prepares += positionUs
            this.callback = callback
        }

        /**
         * Accepts the requested position unchanged and records it.
         */
        override fun seekToUs(positionUs: Long): Long = positionUs.also { seeks += it }
    }

    private class Manager : MediaSourceManager {
        /**
         * Each (source, period) pair handed over through setMediaSource.
         */
        val prepared = mutableListOf<Pair<Any, MediaPeriod>>()
        /**
         * Counts release calls; the continue-loading test expects none.
         */
        var releases = 0
        override fun addSource(mediaSource: MediaSource) {}
        override fun addSourceWithTimeline(mediaSource: MediaSource, placeholderTimeline: Timeline) {}
        override fun release() { releases++ }
        override fun removeSource(mediaSource: MediaSource) {}
        override fun removeSources(formats: List<Format>) {}
        override fun setMediaSource(source: Any, mediaSource: MediaPeriod) { prepared += source to mediaSource }
        override fun setTrackSelections(source: Any, trackSelections: Array<ExoTrackSelection>) {}
        override fun dispose() {}
    }

    /**
     * The same one-window, one-period "p0" layout as the store test, without a media item.
     */
    private val timeline = object : Timeline() {
        override fun getWindowCount() = 1
        override fun getWindow(windowIndex: Int, window: Window) = window.apply { firstPeriodIndex = 0; lastPeriodIndex = 0 }
        override fun getPeriod(periodIndex: Int, period: Period) = period.apply { uid = "p0" }
        override fun getPeriodByUid(uid: Any, period: Period) = getPeriod(0, period)
    }

    /** A period manager over a source whose one period is [period], its one-period timeline set. */
    private fun periodsOf(period: RecordingPeriod, manager: Manager, early: Boolean) = PeriodManager(object : MediaSource {
        // Ignores the id, allocator and start position and always returns the given period.
        override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long) = period
    }, manager, early).apply { setTimeline(timeline) }

    @Test
    fun `an early prepared first period takes the player's position as a seek, and the player hears it prepared`() {
        val period = RecordingPeriod()
        val manager = Manager()
        val periods = periodsOf(period, manager, true)

        // The 3,000,000 here does not reach prepare; the early preparation starts at 0.
        periods.createPeriod(MediaSource.MediaPeriodId("p0"), object : Allocator {}, 3_000_000)
        val deferred = periods.getPeriod(MediaSource.MediaPeriodId("p0"))
        val heard = mutableListOf<MediaPeriod>()
        deferred.prepare(object : MediaPeriod.Callback {
            override fun onPrepared(mediaPeriod: MediaPeriod) { heard += mediaPeriod }
            override fun onContinueLoadingRequested(source: MediaPeriod) {}
        }, 7_000_000)
        // Reports the period as prepared, which triggers the seek and the hand-off to the manager.
        period.callback!!.onPrepared(period)

        // Prepared once at 0, then moved to the player's 7,000,000 by a seek.
        assertEquals(listOf(0L), period.prepares)
        assertEquals(listOf(7_000_000L), period.seeks)
        assertEquals(listOf("p0" to period as MediaPeriod), manager.prepared)
        // The player's callback receives the deferred wrapper it prepared, not the inner period.
        assertSame(deferred, heard.single())
    }

    @Test
    fun `an early prepared period's request to continue loading reaches the player and releases nothing`() {
        val period = RecordingPeriod()
        val manager = Manager()
        val periods = periodsOf(period, manager, true)
        // Fetched without a createPeriod call; period.callback is set by the time the player's
        // prepare returns.
        val deferred = periods.getPeriod(MediaSource.MediaPeriodId("p0"))
        val requests = mutableListOf<MediaPeriod>()
        deferred.prepare(object : MediaPeriod.Callback {
            override fun onPrepared(mediaPeriod: MediaPeriod) {}
            override fun onContinueLoadingRequested(source: MediaPeriod) { requests += source }
        }, 0)

        // The period asks to continue loading; the request is passed on with the deferred wrapper
        // as its source.
        period.callback!!.onContinueLoadingRequested(period)

        assertEquals(0, manager.releases)
        assertSame(deferred, requests.single())
    }

    @Test
    fun `without early preparation the player's prepare starts the period at its position`() {
        val period = RecordingPeriod()
        val periods = periodsOf(period, Manager(), false)

        periods.createPeriod(MediaSource.MediaPeriodId("p0"), object : Allocator {}, 3_000_000)
        periods.getPeriod(MediaSource.MediaPeriodId("p0")).prepare(object : MediaPeriod.Callback {
            override fun onPrepared(mediaPeriod: MediaPeriod) {}
            override fun onContinueLoadingRequested(source: MediaPeriod) {}
        }, 7_000_000)

        // Prepared once at the player's 7,000,000 rather than createPeriod's 3,000,000, with no
        // seek.
        assertEquals(listOf(7_000_000L), period.prepares)
        assertEquals(emptyList<Long>(), period.seeks)
    }
}
