/*
 * Serves a minimal DASH manifest from a local HTTP server and checks that loading it passes
 * through the request preprocessing callback in the player config exactly once. The callback must
 * receive the type Unknown and the exact URL, and the server must see the one request.
 */
package com.bitmovin.player.core.wiring

import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SourceLoadingTest {
    @Test
    fun `a loaded DASH source fetches its manifest through the player's network callbacks`() {
        val served = mutableListOf<String>()
        // Port 0 lets the system pick a free port, which is read back below from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            served.add(exchange.requestURI.path)
            // A static 10 s presentation with one empty period; its length is sent before the
            // body.
            val body = """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT10S"><Period id="p0"/></MPD>""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val requests = mutableListOf<Pair<HttpRequestType, String>>()
        try {
            // The callback records type and URL and returns null; the served list shows that the
            // fetch still goes ahead.
            val player = Player.create(
                RuntimeEnvironment.getApplication(),
                PlayerConfig(networkConfig = NetworkConfig(preprocessHttpRequestCallback = { type, request -> requests.add(type to request.url); null })),
            )
            val url = "http://127.0.0.1:${server.address.port}/content.mpd"
            player.load(SourceConfig(url, SourceType.Dash))
            // Runs every task queued on the main looper, so the manifest fetch is done before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals(listOf(HttpRequestType.Unknown to url), requests)
            assertEquals(listOf("/content.mpd"), served)
        } finally {
            server.stop(0)
        }
    }
}
