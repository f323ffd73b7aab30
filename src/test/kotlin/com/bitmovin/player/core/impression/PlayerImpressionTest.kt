/*
 * Runs a real Player end to end against a loopback HTTP server standing in for licensing, which
 * answers 403 to every path. The system property player.licensingUrl points the player at that
 * server. The test plays local DASH content twice within one playback. It checks that exactly one
 * /impression request arrives and that the refused impression stays in the player's impression
 * preferences.
 */
package com.bitmovin.player.core.impression

import android.content.Context
import android.os.Looper
import com.bitmovin.player.LocalFiles
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.wiring.PlayerComponent
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerImpressionTest {
    /** Stands for the licensing server: it refuses every request. */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the OS choose a free port, read back later through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            // Length -1 sends the 403 with no body.
            exchange.sendResponseHeaders(403, -1)
            exchange.close()
        }
        start()
    }
    /**
     * Saves the property's earlier value so stop can put it back.
     */
    private val licensingUrl = System.getProperty("player.licensingUrl")
    private val files = LocalFiles()

    @After
    fun stop() {
        server.stop(0)
        files.stop()
        // Restores or clears the property so later tests do not reach this stopped server.
        if (licensingUrl == null) System.clearProperty("player.licensingUrl") else System.setProperty("player.licensingUrl", licensingUrl)
    }

    @Test
    fun theCreatedPlayerTriesItsImpressionOnceOnPlayingAndKeepsTheRefusedOne() {
        System.setProperty("player.licensingUrl", "http://localhost:${server.address.port}/licensing")
        val context = RuntimeEnvironment.getApplication()
        val player = Player.create(context)
        player.load(SourceConfig("${files.base}/content.mpd", SourceType.Dash))
        // Playing twice in one playback: one impression.
        player.play()
        // Advances the main looper's clock by 20 ms so playback starts before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        player.pause()
        player.play()

        val preferences = context.getSharedPreferences(PlayerComponent.IMPRESSION_PREFERENCES, Context.MODE_PRIVATE)
        // Waits in real time for the stored key, up to 250 × 20 ms = 5 s, and idles the main
        // looper every round so posted work runs; once the key exists the remaining rounds only
        // idle.
        repeat(250) {
            if (!preferences.contains(TIMESTAMPS_KEY)) Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Two play calls in one playback produce one request, at /impression.
        assertEquals(listOf("/impression"), requests)
        // The refused impression leaves exactly one timestamp behind.
        assertEquals(1, preferences.getStringSet(TIMESTAMPS_KEY, null)!!.size)
    }
}
