/*
 * Plays content with two side-loaded subtitles, vi and English, and checks what the player lists
 * and selects through the SDK's subtitle API. The listener is added only after the first 0.1 s,
 * and the final check expects it to have recorded just the two changes that the test's own
 * setSubtitle calls cause.
 */
package com.elbebex.whitelabel

import android.view.ViewGroup
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.SourceEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTracksScreenTest {
    private val run = ScreenRun()

    @After
    fun stop() = run.stop()

    @Test
    fun theSubtitleEntriesAreListedWithViForcedSelectedForTheAudioAndASelectionByIdIsReported() {
        run.playVideo(
            mapOf(
                "url" to "${run.base}/content.mpd",
                "usingBitmovine" to true,
                "ads" to emptyList<Any>(),
                "subtitles" to listOf("vi", "English").map { mapOf("file" to "${run.base}/$it.vtt", "language" to mapOf("native_name" to it)) },
                "tracking" to mapOf("id" to "7", "last_timeline_position" to "0"),
                "qualifier" to "T16",
                "genres" to "Drama",
            ),
        )
        run.advance(0.1)
        val player = ((run.dialog.findViewById<ViewGroup>(R.id.main_media_frame)).getChildAt(0) as PlayerView).player
        val changes = mutableListOf<String?>()
        // newSubtitleTrack is null when the change leaves no track selected.
        player.on(SourceEvent.SubtitleTrackChanged::class.java, EventListener { changes += it.newSubtitleTrack?.id })

        // Listed in the order given, with only vi marked forced.
        assertEquals(listOf("vi" to true, "English" to false), player.availableSubtitles.map { it.id to it.isForced })
        // The manifest's audio is in Vietnamese, so the forced "vi" track is selected (reported as none).
        assertEquals("vi", player.subtitle?.id)
        player.setSubtitle("English")
        run.advance(0.1)
        assertEquals("English", player.subtitle?.id)
        // Null turns subtitles off, which the event reports as a null new track.
        player.setSubtitle(null)
        run.advance(0.1)
        assertEquals(listOf("English", null), changes)
    }
}
