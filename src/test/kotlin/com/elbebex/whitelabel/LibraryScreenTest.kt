/*
 * Drives the player dialog through the Dart channel under Robolectric, while ScreenRun serves the
 * media over loopback and records each trackingVideo call. The first test plays content from a
 * saved position. It checks the first-frame UI, the 30 s progress reports, a report on pause and
 * teardown on back. The second puts a failing ad tag ahead of a working one and checks the
 * pre-roll, its skip button and the return to content.
 */
package com.elbebex.whitelabel

import android.view.View
import android.widget.TextView
import com.bitmovin.player.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {
    private val run = ScreenRun()

    @After
    fun stop() = run.stop()

    private fun view(id: Int): View = run.dialog.findViewById(id)

    /**
     * Content resumes at 2 s under tracking id 7, so the first report reads t=2.0; T16 is the text
     * the rating badge must show.
     */
    private fun arguments(ads: List<Map<String, Any>>) = mapOf(
        "url" to "${run.base}/content.mpd",
        "usingBitmovine" to true,
        "ads" to ads,
        "subtitles" to listOf(mapOf("file" to "${run.base}/subtitles.vtt", "language" to mapOf("native_name" to "vi"))),
        "tracking" to mapOf("id" to "7", "last_timeline_position" to "2"),
        "qualifier" to "T16",
        "genres" to "Drama",
    )

    private val playerView: PlayerView
        get() = (view(R.id.main_media_frame) as android.view.ViewGroup).getChildAt(0) as PlayerView

    @Test
    fun playsFromTheSavedPositionReportsEvery30sAndOnPauseAndBackDisposes() {
        assertEquals(listOf("success:video is playing"), run.playVideo(arguments(emptyList())))
        // Each 0.1 s is one 100 ms idle of the main looper after a 10 ms real sleep.
        run.advance(0.1)
        val player = playerView.player
        assertFalse(player.isAd)
        // The first frame lifted the shutter over the video.
        assertEquals(View.GONE, playerView.getChildAt(1).visibility)
        // The web UI shows over the video, in the view's UI container.
        assertTrue((playerView.getChildAt(3) as android.view.ViewGroup).getChildAt(0) is android.webkit.WebView)
        assertEquals(View.VISIBLE, view(R.id.ll_rating_container).visibility)
        assertEquals("T16", (view(R.id.txt_rated) as TextView).text)
        // The seek to the saved position reports it at once.
        assertTrue(run.reports.single(), Regex("trackingVideo:tracking_id=7&t=2\\.0\\d*").matches(run.reports.single()))

        // Content starts at 2 s and has had the extra 0.1 s above, so it is near 32 s when the 30
        // s report fires; the pattern accepts 31.x or 32.x.
        run.advance(30.0)
        assertEquals(2, run.reports.size)
        assertTrue(run.reports.last(), Regex("trackingVideo:tracking_id=7&t=3[12]\\.\\d+").matches(run.reports.last()))

        // Pausing the activity pauses playback and adds one report at the paused position.
        run.controller.pause()
        run.advance(0.1)
        assertTrue(run.reports.last(), Regex("trackingVideo:tracking_id=7&t=3[12]\\.\\d+").matches(run.reports.last()))
        val paused = player.currentTime
        run.advance(2.0)
        assertEquals(paused, player.currentTime, 0.0)

        val reportedBeforeBack = run.reports.size
        val view = playerView
        run.dialog.onBackPressed()
        assertFalse(run.dialog.isShowing)
        // 31 s is longer than the 30 s report period, so a timer still running would have added a
        // report.
        run.advance(31.0)
        assertEquals(reportedBeforeBack, run.reports.size)
        // Back destroyed the player (its source unloaded) and the view's web UI; an app pause then does nothing.
        assertNull(player.source)
        assertEquals(0, (view.getChildAt(3) as android.view.ViewGroup).childCount)
        run.controller.pause()
    }

    @Test
    fun thePreRollHoldsContentShowsTheSkipButtonAtTheFirstQuartileAndSkippingResumesContent() {
        // Skippable from offset 0, yet the button must still start hidden and appear only later in
        // the ad.
        val ad = mapOf("type" to "INSTREAM", "parameters" to mapOf("ad_code" to "${run.base}/vast.xml"), "is_skippable" to 1, "skippable_after" to 0)
        // Adding a pair to a map replaces its parameters key, so this copy points at missing.xml,
        // which the server answers with 404.
        val missing = ad + ("parameters" to mapOf("ad_code" to "${run.base}/missing.xml"))
        run.playVideo(arguments(listOf(missing, ad)))
        val player = playerView.player
        run.advanceUntil { player.isAd }

        // The failing tag gave way to the next one; content holds while the ad plays.
        assertEquals(listOf("/missing.xml", "/vast.xml"), run.requests.filter { it.endsWith(".xml") })
        val held = player.currentTime
        assertEquals(View.INVISIBLE, view(R.id.btn_skip_ads).visibility)
        // advanceUntil stops after 10 s at most, so a button that never shows cannot keep the test
        // looping.
        run.advanceUntil { view(R.id.btn_skip_ads).visibility == View.VISIBLE }
        assertEquals(held, player.currentTime, 0.0)
        // Play comes with content, so the rating stays off during the ad.
        assertEquals(View.INVISIBLE, view(R.id.ll_rating_container).visibility)

        view(R.id.btn_skip_ads).performClick()
        run.advance(1.0)
        assertFalse(player.isAd)
        assertEquals(View.INVISIBLE, view(R.id.btn_skip_ads).visibility)
        // Strictly greater: content has moved on from where the ad held it.
        assertTrue(player.currentTime > held)
        assertEquals(View.VISIBLE, view(R.id.ll_rating_container).visibility)
    }
}
