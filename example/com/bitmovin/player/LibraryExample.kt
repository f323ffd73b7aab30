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
import java.time.Duration

/**
 * The library on its own: creates a player, loads the source named by -Dsource with the type
 * given by -Dtype (Dash unless given), plays, seeks to -Dseek seconds after -Dseconds / 2 (and
 * asks for the audio quality -DaudioQuality there, when given) and prints every event the player
 * emits, with the player's time, over -Dseconds (20 unless given).
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        val url = System.getProperty("source") ?: error("name the source with -Dsource=URL")
        val type = SourceType.valueOf(System.getProperty("type") ?: "Dash")
        val seconds = (System.getProperty("seconds") ?: "20").toInt()
        val seek = (System.getProperty("seek") ?: "0").toDouble()
        val player = Player.create(RuntimeEnvironment.getApplication())
        // TimeChanged (every 25 ms while playing) is left out.
        player.on(Event::class.java, EventListener { event ->
            if (event is com.bitmovin.player.api.event.PlayerEvent.AudioPlaybackQualityChanged) {
                println("[${player.currentTime}s] AudioPlaybackQualityChanged ${event.oldAudioQuality?.id} -> ${event.newAudioQuality?.id}")
            } else if (event !is com.bitmovin.player.api.event.PlayerEvent.TimeChanged) println("[${player.currentTime}s] ${event.javaClass.simpleName}")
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
        println("done after ${seconds}s: currentTime ${player.currentTime}s")
    }
}
