/*
 * Checks the Timeline extension functions against a small hand-built timeline whose windows carry
 * their source id as the media item tag. Window a holds periods 0 to 2 with no start time, and
 * window b holds periods 3 to 5 with a wall-clock start and a DashManifest. The helpers find a
 * window by tag, turn a time in seconds into a period index relative to that window's first
 * period, or map a period uid back to its window's source id.
 */
package com.bitmovin.player.core.exoplayer

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.MediaPeriodId
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class TimelineUtilsTest {
    /** One window per entry; each period lasts 10 s and follows the one before in its window. */
    private class TestTimeline(private val windows: List<Timeline.Window>) : Timeline() {
        /**
         * Periods are numbered across all windows and positioned by their place within their
         * window. For example, window b's periods 3, 4 and 5 start at 0, 10 and 20 s, and period 5
         * has no duration.
         */
        private val periods = windows.flatMapIndexed { w, window ->
            (window.firstPeriodIndex..window.lastPeriodIndex).mapIndexed { i, index ->
                Period().apply {
                    uid = "period$index"
                    windowIndex = w
                    positionInWindowUs = i * 10_000_000L
                    durationUs = if (index == window.lastPeriodIndex) C.TIME_UNSET else 10_000_000L
                }
            }
        }

        override fun getWindowCount() = windows.size
        /**
         * Fills the caller's window with the stored window's fields; other fields keep whatever
         * the caller's object held.
         */
        override fun getWindow(windowIndex: Int, window: Window) = window.apply {
            val w = windows[windowIndex]
            mediaItem = w.mediaItem; manifest = w.manifest; windowStartTimeMs = w.windowStartTimeMs
            isPlaceholder = w.isPlaceholder; firstPeriodIndex = w.firstPeriodIndex; lastPeriodIndex = w.lastPeriodIndex
        }
        override fun getPeriod(periodIndex: Int, period: Period) = copy(periods[periodIndex], period)
        /**
         * A linear search by uid; first throws NoSuchElementException when no period has that uid.
         */
        override fun getPeriodByUid(uid: Any, period: Period) = copy(periods.first { it.uid == uid }, period)
        private fun copy(from: Period, to: Period) = to.apply {
            this.uid = from.uid; windowIndex = from.windowIndex
            positionInWindowUs = from.positionInWindowUs; durationUs = from.durationUs
        }
    }

    /**
     * The tag is the source id, and startMs defaults to C.TIME_UNSET.
     */
    private fun window(id: String?, first: Int, last: Int, startMs: Long = C.TIME_UNSET, manifest: Any? = null) =
        Timeline.Window().apply {
            mediaItem = MediaItem.Builder().setUri("https://host/$id").setTag(id).build()
            this.manifest = manifest
            windowStartTimeMs = startMs
            firstPeriodIndex = first
            lastPeriodIndex = last
        }

    private val dash = DashManifest()
    private val timeline = TestTimeline(
        listOf(window("a", 0, 2), window("b", 3, 5, startMs = 1_000_000_000, manifest = dash))
    )

    @Test
    fun `period index counts from the window's first period`() {
        // 5 s lies in period 0 of window a, and 15 s in period 1.
        assertEquals(0, timeline.findPeriodIndex(5.0, "a"))
        assertEquals(1, timeline.findPeriodIndex(15.0, "a"))
        // Bounds are inclusive: 10 s is the end of the first period.
        assertEquals(0, timeline.findPeriodIndex(10.0, "a"))
        // The last period has no known end.
        assertEquals(2, timeline.findPeriodIndex(500.0, "a"))
    }

    @Test
    fun `a live window's position is taken from its wall-clock start`() {
        // Window b starts at 1 000 000 000 ms, which is 1 000 000 s, so 1 000 015 s is 15 s in, in
        // its second period; 999 999 s lies before the window and gives null.
        assertEquals(1, timeline.findPeriodIndex(1_000_015.0, "b"))
        assertNull(timeline.findPeriodIndex(999_999.0, "b"))
    }

    @Test
    fun `a placeholder window has no period index`() {
        val placeholder = TestTimeline(listOf(window("a", 0, 0).apply { isPlaceholder = true }))
        assertNull(placeholder.findPeriodIndex(0.0, "a"))
    }

    @Test
    fun `windows are found by the source id in their media item's tag`() {
        assertEquals(1, timeline.findWindowIndex("b"))
        assertNull(timeline.findWindowIndex("c"))
        // A manifest is returned only as the type asked for: a has none, and b's is DASH, not HLS.
        assertSame(dash, timeline.getDashManifest("b"))
        assertNull(timeline.getDashManifest("a"))
        assertNull(timeline.getHlsManifest("b"))
        // Indexes outside 0 until the window count give null rather than throwing.
        assertNull(timeline.getWindowOrNull(2))
        assertNull(timeline.getWindowOrNull(-1))
    }

    @Test(expected = NoSuchElementException::class)
    fun `requiring an unknown source's window throws`() {
        timeline.requireWindow("c")
    }

    @Test(expected = NullPointerException::class)
    fun `a media item without a tag has no source id`() {
        // With no tag, the source id lookup throws instead of returning null.
        MediaItem.Builder().setUri("https://host/x").build().getSourceId()
    }

    @Test
    fun `a period's source is the source of its window`() {
        // period4 belongs to window b, whose periods are 3 to 5.
        assertEquals("b", timeline.getSourceIdForPeriod(MediaPeriodId("period4")))
        assertEquals("a", timeline.getSourceIdForPeriod(MediaPeriodId("period0")))
    }
}
