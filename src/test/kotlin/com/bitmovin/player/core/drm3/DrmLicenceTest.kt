/*
 * Plays a static DASH manifest from an in-process HTTP server and checks how the player fetches
 * licences for it. The manifest's adaptation set carries a Widevine PSSH box and a common PSSH
 * box. The server records each licence request's X-Token header and body, and each load pops
 * exactly one of them. One player loads a granted and then a refused Widevine licence, then a
 * ClearKey config, so each step relies on the step before it having emptied the request and event
 * lists.
 */
package com.bitmovin.player.core.drm3

import android.util.Base64
import com.bitmovin.media3.common.C
import com.bitmovin.media3.extractor.mp4.PsshAtomUtil
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.api.drm.ClearKeyConfigEntry
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.awaitUntil
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The licence of a protected DASH source, asked for by the running player from a licence server on this machine. */
@RunWith(RobolectricTestRunner::class)
class DrmLicenceTest {
    /**
     * The exact bytes the test expects as the body of each Widevine licence request, which is why
     * the manifest embeds this same atom.
     */
    private val pssh = PsshAtomUtil.buildPsshAtom(WidevineConfig.UUID, "widevine init data".toByteArray())
    /**
     * Built once per test instance, so the common PSSH box's random key id stays the same for
     * every load in one test.
     */
    private val manifest = """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT40S">
          <Period id="0" start="PT0S">
            <AdaptationSet mimeType="video/mp4" contentType="video">
              <ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc" cenc:default_KID="10000000-1000-1000-1000-100000000001"/>
              <ContentProtection schemeIdUri="urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed">
                <cenc:pssh>${Base64.encodeToString(pssh, Base64.NO_WRAP)}</cenc:pssh>
              </ContentProtection>
              <ContentProtection schemeIdUri="urn:uuid:1077efec-c0b2-4d02-ace3-3c1e52e2fb4b">
                <cenc:pssh>${Base64.encodeToString(PsshAtomUtil.buildPsshAtom(C.COMMON_PSSH_UUID, arrayOf(UUID.randomUUID()), null), Base64.NO_WRAP)}</cenc:pssh>
              </ContentProtection>
              <Representation id="video" bandwidth="500000" codecs="avc1.42c01e" width="320" height="180"><BaseURL>content.mp4</BaseURL></Representation>
            </AdaptationSet>
          </Period>
        </MPD>
    """.trimIndent().toByteArray()
    /**
     * Each licence request as its X-Token header value, or null if the header is absent, together
     * with its body bytes, in arrival order.
     */
    private val requests = mutableListOf<Pair<String?, ByteArray>>()
    /**
     * Binding to the loopback address on port 0 lets the system pick a free port, which base reads
     * back once the server has started.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/content.mpd") { exchange ->
            exchange.sendResponseHeaders(200, manifest.size.toLong())
            exchange.responseBody.use { it.write(manifest) }
        }
        // "/licence/granted" answers a licence, any other licence url refuses
        createContext("/licence") { exchange ->
            requests += exchange.requestHeaders.getFirst("X-Token") to exchange.requestBody.readBytes()
            // Only the path decides the answer: a granted request gets the four bytes written
            // below, and any other gets a 403 with no body, since -1 tells the JDK server there is
            // none.
            val granted = exchange.requestURI.path.endsWith("granted")
            exchange.sendResponseHeaders(if (granted) 200 else 403, if (granted) 4 else -1)
            if (granted) exchange.responseBody.write("keys".toByteArray())
            exchange.close()
        }
        start()
    }
    private val base = "http://localhost:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    @Test
    fun `a protected source asks for its licence once with the config's headers and PSSH data, a refused one is a DRM error and never plays`() {
        val player = Player.create(RuntimeEnvironment.getApplication())
        val events = mutableListOf<Event>()
        // Every event except TimeChanged is recorded; the waits below look only for Playing and
        // source errors.
        player.on(Event::class.java, EventListener { if (it !is PlayerEvent.TimeChanged) events += it })
        for (licence in listOf("granted", "refused")) {
            // Emptied before each load so the wait and the final error check see only this
            // iteration's events; without it, the refused load would find the granted load's
            // Playing at once.
            events.clear()
            player.load(SourceConfig("$base/content.mpd", SourceType.Dash).apply {
                drmConfig = WidevineConfig("$base/licence/$licence").apply { httpHeaders = mapOf("X-Token" to licence) }
            })
            player.play()
            awaitUntil({ events }) { events.any { it is PlayerEvent.Playing || it is SourceEvent.Error } }
            // single() fails unless exactly one licence request arrived for this load, and its
            // header must name this iteration's licence; removeAt(0) then empties the list for the
            // next iteration.
            assertEquals(licence, requests.single().first)
            assertArrayEquals(pssh, requests.removeAt(0).second)
        }
        // After the loop, the list holds only the refused load's events.
        assertEquals(SourceErrorCode.DrmRequestFailed, events.filterIsInstance<SourceEvent.Error>().first().code)
        assertFalse(events.any { it is PlayerEvent.Playing })

        // ClearKey: the device's request of the common PSSH box's key ids is answered by the config's keys.
        player.load(SourceConfig("$base/content.mpd", SourceType.Dash).apply { drmConfig = ClearKeyConfig(ClearKeyConfigEntry("a2V5")) })
        player.play()
        // Here a source error does not end the wait; only Playing does.
        awaitUntil({ events }) { events.any { it is PlayerEvent.Playing } }
    }
}
