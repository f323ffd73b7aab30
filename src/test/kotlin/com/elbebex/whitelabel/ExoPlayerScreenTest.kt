/*
 * Plays media through the screen's playVideo call inside a ScreenRun, which serves local files,
 * records the request paths and tracking reports, and advances time. Arguments build the map that
 * call takes: a content URL, ad entries, subtitles, tracking, a rating and genres. Tests find
 * views in the shown dialog and read the content player from its PlayerView. They check ad breaks,
 * the skip button, the resume position, progress reports and teardown.
 */
package com.elbebex.whitelabel

import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerScreenTest {
    /**
     * Each test instance gets a new run; stop ends it after each test.
     */
    private val run = ScreenRun()

    @After
    fun stop() = run.stop()

    /**
     * An ad entry: code is the tag URL, and skippable and after go out as the integer is_skippable
     * and as skippable_after in seconds.
     */
    private fun ad(code: String, skippable: Int, after: Int) =
        mapOf("type" to "INSTREAM", "parameters" to mapOf("ad_code" to code), "is_skippable" to skippable, "skippable_after" to after)

    /**
     * lastPosition is in seconds, so 12 makes content resume at 12 000 ms or later.
     */
    private fun arguments(url: String, ads: List<Map<String, Any>>, lastPosition: Int) = mapOf(
        "url" to "${run.base}/$url",
        "ads" to ads,
        "subtitles" to listOf(mapOf("file" to "${run.base}/subtitles.vtt", "language" to mapOf("native_name" to "English"))),
        "tracking" to mapOf("id" to "7", "last_timeline_position" to lastPosition),
        "qualifier" to "T16",
        "genres" to "Drama"
    )

    private fun view(id: Int): View = run.dialog.findViewById(id)
    private val content: Player get() = (view(R.id.exo_player_view) as PlayerView).player!!
    /**
     * Child 1 of the media frame is the view that shows ads.
     */
    private val adView: View get() = (view(R.id.main_media_frame) as android.view.ViewGroup).getChildAt(1)

    @Test
    fun adBreakThenSkipThenContentFromTheSavedPositionWithSubtitlesAndRating() {
        // The device id that fills the [deviceid] macro of the first tag.
        Settings.Secure.putString(run.activity.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // The first ad can be skipped after 2 s; the second points at a tag that fails.
        val ads = listOf(ad("${run.base}/vast.xml?t=[timestamp]&cb=[cache_buster]&d=[deviceid]", 1, 2), ad("${run.base}/missing.xml", 0, 0))

        assertEquals(listOf("success:video is playing"), run.playVideo(arguments("content.mp4", ads, 12)))
        // The screen turns to landscape while it plays; back turns it to portrait again, as the
        // second test checks.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, run.activity.requestedOrientation)
        // The subtitle label comes from the language's native_name.
        assertEquals("English", content.currentMediaItem!!.localConfiguration!!.subtitleConfigurations[0].label)

        run.advanceUntil { adView.visibility == View.VISIBLE }
        // Each macro is replaced: the timestamp and cache buster by digits, and the device id by
        // device-1.
        assertTrue(run.requests.any { Regex("/vast\\.xml\\?t=\\d+&cb=\\d+&d=device-1").matches(it) })
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(View.GONE, view(R.id.exo_player_view).visibility)
        // While an ad plays, content is gone and the skip button is still hidden.
        assertEquals(View.INVISIBLE, view(R.id.btn_skip_ads).visibility)

        run.advance(1.5)
        assertEquals(View.INVISIBLE, view(R.id.btn_skip_ads).visibility)
        run.advance(1.0)
        // Hidden at 1.5 s and shown at 2.5 s, the skip button appears between the two, as
        // skippable_after 2 sets.
        assertEquals(View.VISIBLE, view(R.id.btn_skip_ads).visibility)
        view(R.id.btn_skip_ads).performClick()
        // The skip resumes content; the next slot's tag fails and resumes it once more.
        run.advanceUntil {
            run.requests.contains("/missing.xml") && view(R.id.ll_rating_container).visibility == View.VISIBLE &&
                content.isPlaying && content.currentPosition >= 12_000
        }

        assertTrue(run.requests.contains("/missing.xml"))
        assertEquals(View.GONE, adView.visibility)
        assertEquals(View.VISIBLE, view(R.id.exo_player_view).visibility)
        assertTrue(content.isPlaying)
        assertTrue(content.currentPosition >= 12_000)
        assertEquals(View.VISIBLE, view(R.id.ll_rating_container).visibility)
        assertEquals("T16", (view(R.id.txt_rated) as android.widget.TextView).text)
        assertEquals("Drama", (view(R.id.txt_category) as android.widget.TextView).text)
        run.advance(20.0)
        assertEquals(View.INVISIBLE, view(R.id.ll_rating_container).visibility)
    }

    @Test
    fun withoutAdsContentReportsEvery30sOnPauseAndOnSeekAndBackDisposes() {
        run.playVideo(arguments("content.mp4", emptyList(), 2) + ("hideControlMode" to true))
        assertFalse((view(R.id.exo_player_view) as PlayerView).useController)

        run.advanceUntil { content.isPlaying && content.currentPosition >= 2_000 }
        assertTrue(content.isPlaying)
        assertEquals(View.VISIBLE, view(R.id.ll_rating_container).visibility)

        assertTrue(content.currentPosition >= 2_000)
        // (The resume seek may report too, if playback started before the first frame.)
        val reported = run.reports.size
        run.advance(30.0)
        assertEquals(reported + 1, run.reports.size)
        // One more report after 30 s, with t the position in whole seconds.
        assertTrue(run.reports.last(), Regex("trackingVideo:tracking_id=7&t=(29|3[0-2])").matches(run.reports.last()))

        content.seekTo(5_000)
        run.advance(0.1)
        // The seek is reported within 0.1 s, with the target of 5000 ms given as t=5.
        assertEquals("trackingVideo:tracking_id=7&t=5", run.reports.last())

        run.advanceUntil { content.isPlaying }
        run.advance(2.0)
        // Pausing through the controller also reports the position.
        run.controller.pause()
        run.advance(0.1)
        assertFalse(content.playWhenReady)
        // Two seconds on from the seek to 5 s, less what buffering after the seek took.
        assertTrue(run.reports.last(), Regex("trackingVideo:tracking_id=7&t=[67]").matches(run.reports.last()))

        // Kept before back, because content reads the player through the view on every access.
        val player = content
        val reportedBeforeBack = run.reports.size
        // Back closes the dialog, restores portrait, moves the player to idle and ends reporting:
        // no report comes in the next 31 s.
        run.dialog.onBackPressed()
        assertFalse(run.dialog.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, run.activity.requestedOrientation)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        run.advance(31.0)
        assertEquals(reportedBeforeBack, run.reports.size)
    }

    @Test
    fun onlyInstreamEntriesGiveTagsAndOnlyTheInteger1MakesAnAdSkippable() {
        // A BANNER entry and an entry without a type give no tag; is_skippable true, being a
        // Boolean, leaves the ad unskippable even with skippable_after 1.
        val ads = listOf(
            mapOf("type" to "BANNER", "parameters" to mapOf("ad_code" to "${run.base}/banner.xml"), "is_skippable" to 1, "skippable_after" to 0),
            mapOf("type" to "INSTREAM", "parameters" to mapOf("ad_code" to "${run.base}/vast.xml"), "is_skippable" to true, "skippable_after" to 1),
            // An entry without a type gives no tag, and the call is still answered.
            mapOf("parameters" to mapOf("ad_code" to "${run.base}/untyped.xml"))
        )
        assertEquals(listOf("success:video is playing"), run.playVideo(arguments("content.mp4", ads, 0)))
        run.advanceUntil { adView.visibility == View.VISIBLE }
        run.advance(2.0)

        // Of all .xml requests, only the instream tag was fetched.
        assertEquals(listOf("/vast.xml"), run.requests.filter { it.endsWith(".xml") })
        assertEquals(View.VISIBLE, adView.visibility)
        // Two seconds in, past skippable_after 1, the button stays hidden.
        assertEquals(View.INVISIBLE, view(R.id.btn_skip_ads).visibility)
    }

    @Test
    fun contentWaitsHiddenForTheNextAdOfABreak() {
        // Both slots carry the same skippable tag with skippable_after 0.
        run.playVideo(arguments("content.mp4", listOf(ad("${run.base}/vast.xml", 1, 0), ad("${run.base}/vast.xml", 1, 0)), 15))
        run.advanceUntil(60.0) { view(R.id.btn_skip_ads).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view(R.id.btn_skip_ads).visibility)
        view(R.id.btn_skip_ads).performClick()
        // The skip asked for the break's second ad: content neither shows nor plays meanwhile.
        assertFalse(content.playWhenReady)
        assertEquals(View.GONE, view(R.id.exo_player_view).visibility)
    }

    @Test
    fun shortContentHasNoBreakRightAfterItsMidRoll() {
        // 40 s of content: breaks at 0 and 20 s only (a failing tag asks once a slot).
        run.playVideo(arguments("content.mp4", listOf(ad("${run.base}/missing.xml", 0, 0)), 15))
        // Content starts at 15 s: two slots at the start and two at 20 s each ask once, making
        // four requests.
        run.advanceUntil(30.0) { run.requests.count { it == "/missing.xml" } == 4 }
        run.advance(3.0)
        // Three more seconds bring no fifth request, so no break follows the one at 20 s.
        assertEquals(4, run.requests.count { it == "/missing.xml" })
    }

    @Test
    fun aStoppedScreenGetsItsPlayerBackWhenItStartsAgain() {
        // Built directly on a channel over the activity's engine messenger, outside playVideo.
        val controller = ExoPlayerController(run.activity, io.flutter.plugin.common.MethodChannel(run.activity.flutterEngine.dartExecutor.binaryMessenger, "test"))
        controller.loadMedia("${run.base}/content.mp4", emptyList(), ArrayList(), emptyList(), null, false)
        val owner = object : androidx.lifecycle.LifecycleOwner {
            // The owner's lifecycle throws, so the test passes only if onStop and onStart never
            // read it.
            override val lifecycle: androidx.lifecycle.Lifecycle get() = throw UnsupportedOperationException()
        }
        controller.onStop(owner)
        controller.onStart(owner)
        val playerView = controller.view.findViewById<PlayerView>(R.id.exo_player_view)
        // Buffering after the start shows the player was prepared again after the stop.
        assertEquals(Player.STATE_BUFFERING, playerView.player!!.playbackState)
        controller.dispose()
    }

    @Test
    fun longContentBreaksAtQuartersWithTwoOneTwoOneAds() {
        // One failing tag: each slot of a break asks for it once, and content goes on.
        run.playVideo(arguments("long.mp4", listOf(ad("${run.base}/missing.xml", 0, 0)), 0))
        // The break at 0 has two slots, so the failing tag is asked for twice.
        run.advanceUntil { run.requests.count { it == "/missing.xml" } == 2 && content.isPlaying }
        run.advance(1.0)
        assertEquals(2, run.requests.count { it == "/missing.xml" })
        assertTrue(content.isPlaying)

        // The media has a key frame every 30 s: a seek there plays on at once.
        val quarter = content.duration / 4
        // Thirty seconds before the first quarter, on a key frame.
        content.seekTo(quarter - 30_000)
        run.advanceUntil { content.isPlaying }
        // 28 s later, content is still short of the quarter, so there is no third request yet.
        run.advance(28.0)
        assertEquals(2, run.requests.count { it == "/missing.xml" })
        run.advanceUntil { run.requests.count { it == "/missing.xml" } == 3 && content.isPlaying }
        // The quarter break has one slot.
        assertEquals(3, run.requests.count { it == "/missing.xml" })

        content.seekTo(2 * quarter - 30_000)
        run.advanceUntil { content.isPlaying }
        run.advance(30.0)
        run.advanceUntil { run.requests.count { it == "/missing.xml" } == 5 && content.isPlaying }
        // The half break has two slots: 3 + 2 = 5.
        assertEquals(5, run.requests.count { it == "/missing.xml" })
    }
}
