/*
 * Checks when and how the local start-offset service moves playback to a source's configured start
 * offset. It reads the offset from the source options and the window information of the source's
 * session in the store. VOD offsets become a seek on the seek service, and live offsets a seek on
 * the time-shift service, measured from the live edge. Every change to the store is followed by
 * running the main looper so the service's queued work is done before the checks.
 */
package com.bitmovin.player.core.source

import android.os.Looper
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceOptions
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.source.TimelineReferencePoint
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.media.ReferenceClock
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.LiveEdgeProvider
import com.bitmovin.player.core.time.LiveEdgeState
import com.bitmovin.player.core.time.WindowInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalStartOffsetServiceTest {
    private val store = PlayerStore()
    private val timeShifts = RecordingTimeShiftService()
    private val seeks = RecordingSeekService()
    /**
     * Only maxTimeShift, -60 s, matters here, in the start-relative live case.
     */
    private val edge = object : LiveEdgeProvider {
        override val liveEdgeTime = 0.0
        override val relativePosition = 0.0
        override val maxTimeShift = -60.0
        override fun dispose() {}
    }
    /**
     * Null until start runs, so dispose after a test only touches a service that was built.
     */
    private var service: LocalStartOffsetService? = null

    private fun start(options: SourceOptions) {
        val source = FakeSource("a", SourceConfig("https://media.test/a.mpd", SourceType.Dash).apply { this.options = options })
        service = LocalStartOffsetService(
            store, ListSourceProvider(listOf(source), "a"), ScopeProviderImpl(), timeShifts, seeks, edge,
        )
        // The source enters the store only after the service exists.
        store.dispatch(StoreActions.SourceAddedAction("a", 0))
        idle()
    }

    private fun window(window: WindowInformation) {
        store.get(PlaybackSession::class, "a").windowInformation.set(window)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun vod(durationMs: Long) = object : WindowInformation {
        override fun windowStart() = 0L
        override fun windowEnd() = durationMs
        override fun duration() = durationMs
    }

    /**
     * A 30 s live window that also serves as the session's window information.
     */
    private val live = LiveEdgeState(1_000_000L, 1_030_000L, 30_000L, ReferenceClock.Monotonic, 0L)

    @After
    fun dispose() {
        service?.dispose()
    }

    @Test
    fun aVodOffsetFromTheStartIsClampedToTheDurationAndAppliedOnce() {
        // 90 s is past the 60 s duration, so the seek lands at 60; the later 70 s window brings no
        // second seek. The false is the gapPredictorEnabled flag.
        start(SourceOptions(startOffset = 90.0))
        window(vod(60_000))
        window(vod(70_000))

        assertEquals(listOf(Triple("a", 60.0, false)), seeks.seeks)
    }

    @Test
    fun aVodOffsetFromTheEndCountsBackFromTheDuration() {
        // Counting from the end: 60 - 15 = 45 s.
        start(SourceOptions(startOffset = -15.0, startOffsetTimelineReference = TimelineReferencePoint.End))
        window(vod(60_000))

        assertEquals(listOf(Triple("a", 45.0, false)), seeks.seeks)
    }

    @Test
    fun aLiveOffsetWaitsForPlayAndShiftsFromTheEdge() {
        // With the default reference nothing happens until Play is dispatched. The -20 s offset
        // then goes to the time-shift service's seek, not to timeShift.
        start(SourceOptions(startOffset = -20.0))
        window(live)
        assertEquals(emptyList<Double>(), timeShifts.seeks)

        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Play))
        idle()
        assertEquals(listOf(-20.0), timeShifts.seeks)
    }

    @Test
    fun aLiveOffsetFromTheStartCountsFromTheWindowStart() {
        // Playing is already set when the window arrives, so the shift happens at once: counting
        // 10 s from the start of the DVR window at -60 s gives -50.
        start(SourceOptions(startOffset = 10.0, startOffsetTimelineReference = TimelineReferencePoint.Start))
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Playing))
        window(live)

        assertEquals(listOf(-50.0), timeShifts.seeks)
    }
}
