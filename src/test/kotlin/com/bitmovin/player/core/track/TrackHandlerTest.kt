/*
 * Loads a DASH source with two side-loaded subtitle tracks into a player under Robolectric, then
 * checks the offered tracks, their added events, the empty first selection, and a selection by id
 * with its single change event.
 */
package com.bitmovin.player.core.track

import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackHandlerTest {
    @Test
    fun sideLoadedSubtitlesAreTheSourcesAndOneIsSelectedById() {
        val player = Player.create(RuntimeEnvironment.getApplication())
        val added = mutableListOf<String>()
        // Each change is kept as old and new track id, with null where there was no track.
        val changed = mutableListOf<Pair<String?, String?>>()
        player.on(SourceEvent.SubtitleTrackAdded::class.java, EventListener { added += it.subtitleTrack.id })
        player.on(SourceEvent.SubtitleTrackChanged::class.java, EventListener {
            changed += it.oldSubtitleTrack?.id to it.newSubtitleTrack?.id
        })
        val config = SourceConfig("http://localhost/manifest.mpd", SourceType.Dash)
        config.addSubtitleTrack("http://localhost/en.vtt", "en", "en", false, "en")
        config.addSubtitleTrack("http://localhost/vi.vtt", "vi", "vi", true, "vi")

        player.load(config)
        // Robolectric runs main-looper work only when idled, so this lets the load's posted work
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("en", "vi"), player.availableSubtitles.map { it.id })
        // The forced track is offered but raises no event.
        assertEquals(listOf("en"), added)
        // No track is selected on load.
        assertNull(player.subtitle)

        player.setSubtitle("en")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", player.subtitle?.id)
        // Exactly one change, from no track (null) to the chosen one.
        assertEquals(listOf<Pair<String?, String?>>(null to "en"), changed)
    }
}
