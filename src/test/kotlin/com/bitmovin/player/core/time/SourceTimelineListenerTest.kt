/*
 * Feeds hand-built one-window timelines to the source timeline listener and checks what it writes
 * into the playback session of source "a". A live window is expected to end at its start plus its
 * duration, and its live edge state also serves as the window information. A VOD window is clipped
 * by the session's clipping window. Placeholder windows and windows with no duration must leave
 * the earlier information as it was.
 */
package com.bitmovin.player.core.time

import android.os.SystemClock
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.core.media.ReferenceClock
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourceTimelineListenerTest {
    private val store = PlayerStore()
    private val session = store.get(PlaybackSession::class, "a")
    private val listener = SourceTimelineListener("a", SourceStore(store, "a"), FakeEngine().adapter)

    /**
     * Builds a timeline with one window that has the given start, a duration converted from
     * milliseconds to microseconds or left unset when null, and a live configuration only when
     * live is set.
     */
    private fun window(startMs: Long, durationMs: Long?, live: Boolean = false, placeholder: Boolean = false) =
        object : Timeline() {
            override fun getWindowCount() = 1
            override fun getWindow(windowIndex: Int, window: Window) = window.apply {
                mediaItem = MediaItem.Builder().setUri("http://localhost/a.mpd").setTag("a").build()
                windowStartTimeMs = startMs
                durationUs = durationMs?.times(1000) ?: com.bitmovin.media3.common.C.TIME_UNSET
                liveConfiguration = if (live) MediaItem.LiveConfiguration.Builder().build() else null
                isPlaceholder = placeholder
            }
            override fun getPeriod(periodIndex: Int, period: Period) = period
            override fun getPeriodByUid(uid: Any, period: Period) = period
        }

    @Test
    fun aLiveWindowEndsNowWithItsEdgeAtItsEndAndCountsHowFarItsStartMoved() {
        listener.onTimelineChanged(window(1_000_000, 60_000, live = true), 0)
        // The end is 1_000_000 + 60_000. The timestamp matches because Robolectric's clock stands
        // still while the test does not idle the looper.
        assertEquals(LiveEdgeState(1_000_000, 1_060_000, 60_000, ReferenceClock.Monotonic, SystemClock.elapsedRealtime()), session.liveEdgeState.value)

        listener.onTimelineChanged(window(1_002_000, 61_000, live = true), 0)
        listener.onTimelineChanged(window(1_005_000, 60_000, live = true), 0)
        // The starts went 1_000_000, 1_002_000 and 1_005_000, so the expected shift is the total
        // 5_000 from the first start and not the last 3_000 step.
        assertEquals(5_000L, (session.liveEdgeState.value as LiveEdgeState).windowStartShift)
        assertEquals(session.windowInformation.value, session.liveEdgeState.value)
    }

    @Test
    fun aVodWindowIsClippedAndPlaceholdersOrUnknownDurationsAreSkipped() {
        session.window.set(ClippingWindow(10_000, 30_000))
        listener.onTimelineChanged(window(0, 90_000), 0)
        // With the clipping window set, the 90_000 ms window is expected to become 10_000 to
        // 40_000, which is 10_000 plus 30_000, and no live edge state is written.
        assertEquals(VodWindowInformation(10_000, 40_000), session.windowInformation.value)
        assertNull(session.liveEdgeState.value)

        listener.onTimelineChanged(window(0, 50_000, placeholder = true), 0)
        listener.onTimelineChanged(window(0, null), 0)
        assertEquals(VodWindowInformation(10_000, 40_000), session.windowInformation.value)
    }
}
