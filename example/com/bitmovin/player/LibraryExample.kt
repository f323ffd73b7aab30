package com.bitmovin.player

import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * The library on its own: creates a player, loads the source named by -Dsource with the type
 * given by -Dtype (Dash unless given), plays, seeks to -Dseek seconds after -Dseconds / 2 and
 * prints every event the player emits (errors with their message), with the player's time, over -Dseconds (20 unless given),
 * then the player's duration; -DaudioQuality asks for that audio quality at the seek. The example's folder `example/data` is served on localhost meanwhile:
 * `{data}` in -Dsource and in the manifests served stands for its address.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val data = "http://localhost:${server.address.port}"
        server.createContext("/") { exchange ->
            val file = File("example/data", exchange.requestURI.path.removePrefix("/"))
            val body = when {
                !file.isFile -> null
                file.extension in listOf("mpd", "m3u8", "xml") -> file.readText().replace("{data}", data).toByteArray()
                else -> file.readBytes()
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        val url = (System.getProperty("source") ?: error("name the source with -Dsource=URL")).replace("{data}", data)
        val type = SourceType.valueOf(System.getProperty("type") ?: "Dash")
        val seconds = (System.getProperty("seconds") ?: "20").toInt()
        val seek = (System.getProperty("seek") ?: "0").toDouble()
        val player = Player.create(RuntimeEnvironment.getApplication())
        // TimeChanged (every 25 ms while playing) is left out.
        player.on(Event::class.java, EventListener { event ->
            if (event is com.bitmovin.player.api.event.PlayerEvent.TimeChanged) return@EventListener
            if (event is com.bitmovin.player.api.event.PlayerEvent.AudioPlaybackQualityChanged) {
                println("[${player.currentTime}s] AudioPlaybackQualityChanged ${event.oldAudioQuality?.id} -> ${event.newAudioQuality?.id}")
                return@EventListener
            }
            // Named with its family (PlayerEvent.Error, SourceEvent.Error); errors with their message.
            val message = (event as? com.bitmovin.player.api.event.SourceEvent.Error)?.message
                ?: (event as? com.bitmovin.player.api.event.PlayerEvent.Error)?.message
            println("[${player.currentTime}s] ${event.javaClass.name.substringAfterLast('.').replace('$', '.')}${message?.let { ": $it" } ?: ""}")
        })
        player.load(SourceConfig(url, type))
        player.play()
        repeat(seconds * 10) { step ->
            if (step == seconds * 5) {
                player.seek(seek)
                System.getProperty("audioQuality")?.let(player::setAudioQuality)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        println("done after ${seconds}s: currentTime ${player.currentTime}s, duration ${player.duration}s")
        println("tracks: video ${player.availableVideoQualities.map { "${it.id} ${it.width}x${it.height} ${it.bitrate} bps" }}, audio ${player.source?.availableAudioTracks?.map { "${it.id} (${it.language})" }}")
        server.stop(0)
    }
}
