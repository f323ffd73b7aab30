/*
 * Checks how the track selection controller for source "a" turns ids into selections in the
 * playback session. A subtitle id that matches no known track, such as off here, is expected to
 * keep the current selection, while null clears it. For video, an unknown quality id is ignored,
 * and the AUTO id selects the default automatic quality.
 */
package com.bitmovin.player.core.track

import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.video.VideoQualityDefaults
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DefaultTrackSelectionControllerTest {
    private val store = PlayerStore()
    private val session = store.get(PlaybackSession::class, "a")
    private val controller = DefaultTrackSelectionController("a", SourceStore(store, "a"))
    private val en = SubtitleTrack("http://localhost/en.vtt", "en", "en", "en", false)

    @Test
    fun anUnknownSubtitleIdKeepsTheSelectionAndNoneClearsIt() {
        // The dispatched action makes en the only known subtitle track, so only the id en can
        // select anything.
        store.dispatch(SourceStoreActions.SubtitleTracksChangedAction("a", listOf(en)))
        controller.setSubtitleTrack("en")
        controller.setSubtitleTrack("off")
        assertEquals(en, session.localSubtitleTrack.value)

        controller.setSubtitleTrack(null)
        assertNull(session.localSubtitleTrack.value)
    }

    @Test
    fun autoSelectsTheAutomaticQualityAndAnUnknownQualityIsIgnored() {
        val hd = VideoQuality("hd")
        // Only hd is listed, under one combined period id, so 4k matches nothing.
        session.availableVideoQualities.set(mapOf(CombinedPeriodId.create("p", "s") to listOf(hd)))
        controller.setVideoQuality("hd")
        controller.setVideoQuality("4k")
        assertEquals(hd, session.videoQuality.value)

        controller.setVideoQuality("AUTO")
        assertEquals(VideoQualityDefaults.AUTO, session.videoQuality.value)
    }
}
