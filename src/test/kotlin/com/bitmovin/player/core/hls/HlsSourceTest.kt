/*
 * Runs the player against a local HTTP server that serves HLS playlists and segments from a map.
 * It checks what the player reports for multivariant, on-demand, live and missing playlists. Each
 * test fills the map and loads through the load helper, which advances the Robolectric main looper
 * by 100 ms. It then reads qualities, tracks, duration, position or events. The server also
 * records every requested path, so a test can check which files were fetched.
 */
package com.bitmovin.player.core.hls

import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HlsSourceTest {
    // What the server answers by path; other paths are not found.
    private val served = mutableMapOf<String, ByteArray>()
    /**
     * Every requested path in order, whether found or not.
     */
    private val requested = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requested += exchange.requestURI.path
            val body = served[exchange.requestURI.path]
            // A missing path gets a 404 with no body, since -1 tells the JDK server there is none.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { body?.let(it::write) }
        }
        start()
    }

    private fun load(path: String): Player {
        val player = Player.create(RuntimeEnvironment.getApplication())
        player.load(SourceConfig("http://127.0.0.1:${server.address.port}$path", SourceType.Hls))
        runFor(100)
        return player
    }

    /**
     * Advances the paused main looper's clock, running whatever falls due.
     */
    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Every segment lasts 5 s, so n segments give 5n seconds, and the end tag marks the playlist
     * as complete.
     */
    private fun mediaPlaylist(vararg segments: String) = (
        "#EXTM3U\n#EXT-X-TARGETDURATION:5\n" + segments.joinToString("") { "#EXTINF:5.0,\n$it\n" } + "#EXT-X-ENDLIST\n"
        ).toByteArray()

    // TS null packets: a segment with no tracks.
    private val nullPackets = ByteArray(6 * 188) { if (it % 188 == 0) 0x47 else if (it % 188 == 1) 0x1f else -1 }

    @After
    fun stop() = server.stop(0)

    @Test
    fun `a multivariant playlist's variants are the video qualities and its audio renditions the audio tracks`() {
        served["/main.m3u8"] = """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="a",NAME="English",LANGUAGE="en",DEFAULT=YES,URI="en.m3u8"
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="a",NAME="Deutsch",LANGUAGE="de",URI="de.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS="avc1.64001e,mp4a.40.2",AUDIO="a"
            360.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=200000,RESOLUTION=320x180,CODECS="avc1.64000d,mp4a.40.2",AUDIO="a"
            180.m3u8
        """.trimIndent().toByteArray()
        // Only the first variant's playlist is served; a request for the other one would get a
        // 404.
        served["/360.m3u8"] = mediaPlaylist("360.ts")
        val player = load("/main.m3u8")

        // Qualities keep the playlist's variant order, not bitrate order.
        assertEquals(listOf(800_000 to 360, 200_000 to 180), player.availableVideoQualities.map { it.bitrate to it.height })
        assertEquals(listOf("en", "de"), player.source!!.availableAudioTracks.map { it.language })
    }

    @Test
    fun `a media playlist gives its duration, its first segment's formats, and playback ends at its end`() {
        served["/media.m3u8"] = mediaPlaylist("0.ts", "1.ts")
        served["/0.ts"] = nullPackets
        val player = load("/media.m3u8")
        var finished = false
        player.on(PlayerEvent.PlaybackFinished::class.java, EventListener { finished = true })
        // Two 5 s segments give 10 s.
        assertEquals(10.0, player.duration, 0.0)
        // The chunk source fetched the first segment, whose extractor read its formats.
        assertEquals(listOf("/media.m3u8", "/0.ts"), requested)

        player.play()
        // Half a second past the 10 s duration, the position must sit at the end and
        // PlaybackFinished must have fired.
        runFor(10_500)
        assertEquals(10.0, player.currentTime, 0.0)
        assertTrue(finished)
    }

    @Test
    fun `a media playlist without its end tag is live, its window the segments it lists`() {
        // Its program date time a minute ago, so that its end is now.
        val start = java.time.Instant.ofEpochMilli(System.currentTimeMillis() - 60_000)
        // Removing the end tag makes the playlist live, and a program date time is placed before
        // the first segment.
        served["/live.m3u8"] = mediaPlaylist(*Array(12) { "$it.ts" }).toString(Charsets.UTF_8)
            .replace("#EXT-X-ENDLIST\n", "").replace("#EXTINF:5.0,\n0.ts", "#EXT-X-PROGRAM-DATE-TIME:$start\n#EXTINF:5.0,\n0.ts").toByteArray()
        served["/0.ts"] = nullPackets
        val player = load("/live.m3u8")

        assertTrue(player.isLive)
        // Twelve segments of 5 s.
        assertEquals(-60.0, player.maxTimeShift, 0.1)
    }

    @Test
    fun `a playlist that is not found gives the source error and no playback`() {
        val events = mutableListOf<String>()
        val player = Player.create(RuntimeEnvironment.getApplication())
        player.on(SourceEvent.Error::class.java, EventListener { events += "SourceError" })
        player.on(PlayerEvent.Playing::class.java, EventListener { events += "Playing" })
        // Listeners are added before load here, which the load helper does not allow because it
        // runs the looper itself.
        player.load(SourceConfig("http://127.0.0.1:${server.address.port}/missing.m3u8", SourceType.Hls))
        player.play()
        runFor(1_000)

        // Only the source error arrives; Playing never does, despite play.
        assertEquals(listOf("SourceError"), events)
    }
}
