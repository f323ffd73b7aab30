/*
 * Casts real playback through Player.create under Robolectric to a receiver device named by the
 * CastContext.DEVICE_PROPERTY system property. It checks event order, position hand-over,
 * controls, track exchange and loading while casting. A loopback HttpServer answers every path
 * with one manifest. playerCastingContent() plays that manifest locally past 2 s, calls castVideo
 * and waits until the receiver plays and audio arrives. client() gives the receiver side, and
 * tearDown clears the property so that without it no receiver is seen.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.awaitUntil
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

/** Casting through Player.create to the Cast stand-in's receiver device, named by its system property. */
@RunWith(RobolectricTestRunner::class)
class CastingTest {
    /**
     * Port 0 binds any free port, and every path, including ?second, gets content.mpd.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = File("example/data/content.mpd").readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private val audioAdded = mutableListOf<AudioTrack>()

    /**
     * Throws while no cast session or media client exists, so it is called only once casting has
     * begun.
     */
    private fun client(): RemoteMediaClient = CastContext.getSharedInstance(app).sessionManager.currentCastSession!!.remoteMediaClient!!

    private fun playerCastingContent(): Player {
        System.setProperty(CastContext.DEVICE_PROPERTY, "Living Room")
        val player = Player.create(app)
        // Records CastStarted with its device name and every other event class whose name starts
        // with Cast, except CastTimeUpdated.
        player.on(Event::class) {
            if (it is PlayerEvent.CastStarted) events += "CastStarted(${it.deviceName})"
            else if (it.javaClass.simpleName.startsWith("Cast") && it !is PlayerEvent.CastTimeUpdated) events += it.javaClass.simpleName
        }
        player.on(SourceEvent.AudioAdded::class) { audioAdded += it.audioTrack }
        player.load(
            SourceConfig("http://127.0.0.1:${server.address.port}/content.mpd", SourceType.Dash).apply {
                addSubtitleTrack("http://127.0.0.1/de.vtt", "de", "Deutsch", false, "sub-de")
            },
        )
        player.play()
        // Local playback first reaches 2 s, so the receiver has a non-zero position to start from.
        awaitUntil({ player.currentTime }) { player.currentTime >= 2.0 }
        // The tracks added from here on are the receiver's.
        audioAdded.clear()
        player.castVideo()
        // Casting is ready once the player reports casting, the receiver plays and the receiver's
        // audio tracks have been announced.
        awaitUntil({ events }) { player.isCasting && client().isPlaying && audioAdded.isNotEmpty() }
        return player
    }

    @After
    fun tearDown() {
        System.clearProperty(CastContext.DEVICE_PROPERTY)
        server.stop(0)
    }

    @Test
    fun `a cast plays on the receiver from here, follows its time and controls, and stopping goes on here from its position`() {
        val player = playerCastingContent()
        assertEquals(listOf("CastStart", "CastWaitingForDevice", "CastStarted(Living Room)", "CastPlaying"), events)
        val start = client().approximateStreamPosition / 1000.0
        // approximateStreamPosition is in milliseconds, so 2000 ms becomes 2.0 s, matching the
        // local position cast from.
        assertTrue("receiver starts at the local position: $start", start >= 2.0)

        awaitUntil({ player.currentTime }) { player.currentTime >= start + 2 }
        player.pause()
        awaitUntil({ events }) { !client().isPlaying && player.isPaused }
        player.seek(10.0)
        awaitUntil({ player.currentTime }) { player.currentTime == 10.0 }
        player.playbackSpeed = 2f
        player.play()
        awaitUntil({ player.currentTime }) { player.currentTime >= 12.0 }
        // The receiver must play at the speed set on the player.
        assertEquals(2.0, client().receiverRate(), 0.0)
        assertEquals(40.0, player.duration, 0.0)
        assertTrue(player.isPlaying)

        player.castStop()
        awaitUntil({ events }) { events.last() == "CastStopped" && !player.isCasting }
        // drop(4) skips the four start events checked above.
        assertEquals(listOf("CastPaused", "CastPlaying", "CastStopped"), events.drop(4))
        val remote = player.currentTime
        awaitUntil({ player.currentTime }) { player.currentTime >= remote + 1 }
        // After castStop, local playback goes on from the receiver's position, which was at least
        // 12 s.
        assertTrue("local playback goes on from $remote", remote >= 12.0)
        assertFalse(player.isCasting)
    }

    @Test
    fun `track selections reach the receiver and the receiver's come back`() {
        val player = playerCastingContent()
        assertEquals(listOf("sub-de"), player.availableSubtitles.map { it.id })
        // Only the receiver's audio remains in audioAdded, since the list was cleared before
        // castVideo.
        assertEquals(listOf("vi"), audioAdded.map { it.language })

        player.setSubtitle("sub-de")
        val subtitleTrack = client().receiverTracks().single { it.language == "de" }
        awaitUntil({ client().receiverActiveTrackIds().toList() }) { client().receiverActiveTrackIds().contains(subtitleTrack.id) }
        assertEquals("sub-de", player.subtitle?.id)

        // The receiver turns its subtitle off and its audio track on by itself.
        val audioTrack = client().receiverTracks().single { it.language == "vi" }
        // Only the audio id is made active, so the receiver's subtitle goes off; the player must
        // follow both changes.
        client().setActiveMediaTracks(longArrayOf(audioTrack.id))
        awaitUntil({ "${player.subtitle} ${player.audio}" }) { player.subtitle == null && player.audio?.language == "vi" }
    }

    @Test
    fun `a source loaded while casting plays on the receiver from its start`() {
        val player = playerCastingContent()
        player.load(SourceConfig("http://127.0.0.1:${server.address.port}/content.mpd?second", SourceType.Dash))
        awaitUntil({ "${client().mediaInfo?.contentId}" }) { client().mediaInfo?.contentId?.endsWith("?second") == true }
        assertTrue(player.isCasting)
        // Less than 1000 ms means the new source starts from its beginning, and it does not start
        // playing on its own.
        assertTrue(client().approximateStreamPosition < 1000)
        assertFalse(client().isPlaying)
    }

    @Test
    fun `without a receiver device casting is not available and castVideo changes nothing`() {
        val player = Player.create(app)
        player.on(Event::class) { events += it.javaClass.simpleName }
        player.load(SourceConfig("http://127.0.0.1:${server.address.port}/content.mpd", SourceType.Dash))
        // With DEVICE_PROPERTY cleared there is no receiver device.
        assertFalse(player.isCastAvailable)
        player.castVideo()
        // Waiting for Load shows that events are being delivered before checking that no Cast
        // event came.
        awaitUntil({ events }) { events.contains("Load") }
        assertFalse(player.isCasting)
        assertTrue(events.none { it.startsWith("Cast") })
    }
}
