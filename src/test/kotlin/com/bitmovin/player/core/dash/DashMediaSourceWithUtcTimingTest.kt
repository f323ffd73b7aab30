/*
 * Serves a live DASH manifest from a local HttpServer and loads it through
 * DashMediaSourceWithUtcTiming.Factory, with a UtcTimingOverride that returns a fixed timestamp.
 * It then reads the resulting window's elapsedRealtimeEpochOffsetMs. The helper utcOffsetOf owns
 * the server for exactly one load: it binds a free port, builds the media source against that
 * port, starts manifest loading, and stops the server in finally even when a cast or assertion
 * fails. The tests compare the offset with the override's timestamp for a manifest with a
 * UTCTiming element and for one without it, the latter with injection both on and off.
 */
package com.bitmovin.player.core.dash

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.exoplayer.dash.DefaultDashChunkSource
import com.bitmovin.player.core.datasource.ContextDataSourceFactory
import com.bitmovin.player.core.messages.WarningCallback
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DashMediaSourceWithUtcTimingTest {
    /**
     * Dynamic manifest with one video representation of two-second numbered segments. ${'$'} puts
     * a literal dollar sign into the raw string, so the template reads $Number$. The UTCTiming
     * value names a host under the reserved .invalid domain, which does not resolve.
     */
    private val mpd = """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="dynamic" availabilityStartTime="2020-01-01T00:00:00Z"
             minimumUpdatePeriod="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
          <Period id="p0" start="PT0S">
            <AdaptationSet mimeType="video/mp4">
              <SegmentTemplate media="${'$'}Number${'$'}.m4s" duration="2" timescale="1"/>
              <Representation id="v" bandwidth="1000" codecs="avc1.64001f" width="640" height="360"/>
            </AdaptationSet>
          </Period>
          <UTCTiming schemeIdUri="urn:mpeg:dash:utc:http-iso:2014" value="http://time.invalid/"/>
        </MPD>
    """.trimIndent()

    /** Loads [manifest] from a localhost server with an override of the given injection; the window's UTC offset. */
    private fun utcOffsetOf(manifest: String, injection: Boolean): Long {
        // Port 0 lets the OS choose a free port; the media item URI reads it back from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/live.mpd") { exchange ->
            val body = manifest.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val dataSourceFactory = ContextDataSourceFactory(RuntimeEnvironment.getApplication(), "agent", null, WarningCallback { _, _ -> })
            val factory = DashMediaSourceWithUtcTiming.Factory(DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
            factory.setUtcTimingOverride(object : DashMediaSourceWithUtcTiming.UtcTimingOverride {
                override fun getUtcTimestampMs() = 1_700_000_000_000
                override fun isUtcInjectionEnabled() = injection
            })
            val source = factory.createMediaSource(
                MediaItem.Builder().setUri("http://127.0.0.1:${server.address.port}/live.mpd").build(),
            ) as DashMediaSourceWithUtcTiming

            // The timeline is read straight after this call, so the test relies on the manifest
            // having been fetched and parsed by the time it returns.
            source.startLoadingManifest()

            // Fails with ClassCastException if the source publishes any other timeline type, which
            // also guards the field reads below.
            val timeline = source.timeline as DashMediaSourceWithUtcTiming.UtcAwareWindowSource
            assertTrue(timeline.manifest.dynamic)
            return timeline.elapsedRealtimeEpochOffsetMs
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun `a live manifest fetched from the server takes its UTC time from the override`() {
        assertEquals(1_700_000_000_000, utcOffsetOf(mpd, injection = true))
    }

    @Test
    fun `a manifest without a timing element takes the override's time only with injection enabled`() {
        // Removes only the line holding the UTCTiming element and leaves the rest of the manifest
        // unchanged.
        val untimed = mpd.lines().filterNot { "UTCTiming" in it }.joinToString("\n")

        assertEquals(1_700_000_000_000, utcOffsetOf(untimed, injection = true))
        // With injection off and no timing element, the override's time must not be used; the test
        // only checks that the offset differs from it.
        assertNotEquals(1_700_000_000_000, utcOffsetOf(untimed, injection = false))
    }
}
