/*
 * Tests MediaSourceStateAggregator for the source "src" on a RecordingEngine whose timeline has
 * one window and one period "p0". A period handed over through setMediaSource has its track groups
 * reported to the TrackChangeCallback, with side-loaded subtitle formats added as extra groups.
 * The source is also recorded in the store's bitmovinSources under a CombinedPeriodId. After
 * removeSource nothing is reported. A DiscontinuityReporter on the same engine sets the
 * PlaybackSession's trackGroupPeriodId when playback jumps into a period.
 */
package com.bitmovin.player.core.loader

import android.os.Looper
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.buffer.BufferUpdateService
import com.bitmovin.player.core.source.ListSourceProvider
import com.bitmovin.player.core.source.RecordingEngine
import com.bitmovin.player.core.source.SourceStateListener
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.track.TrackChangeCallback
import com.bitmovin.player.core.track.TrackSelectionListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaSourceStateAggregatorTest {
    private val store = PlayerStore()
    private val engine = RecordingEngine().apply {
        // One window made of period 0 only; its media item carries the tag "src", the same id the
        // aggregator is built with.
        timeline = object : Timeline() {
            override fun getWindowCount() = 1
            override fun getWindow(windowIndex: Int, window: Window) = window.apply {
                mediaItem = MediaItem.Builder().setUri("http://localhost/a.mpd").setTag("src").build()
                firstPeriodIndex = 0
                lastPeriodIndex = 0
            }
            override fun getPeriod(periodIndex: Int, period: Period) = period.apply { uid = "p0" }
            // Any uid resolves to the single period.
            override fun getPeriodByUid(uid: Any, period: Period) = getPeriod(0, period)
        }
    }
    /**
     * Records each TrackGroupArray passed to the track change callback, in order.
     */
    private val trackChanges = mutableListOf<TrackGroupArray>()
    private val aggregator = MediaSourceStateAggregator(
        "src", ScopeProviderImpl(), SourceStore(store, "src"), engine.adapter,
        object : SourceStateListener {
            override fun onPrepare() {}
            override fun onPrepared() {}
            override fun onReleased() {}
        },
        TrackChangeCallback { _, trackGroups, _ -> trackChanges += trackGroups }, BufferUpdateService {}, TrackSelectionListener { _, _ -> },
    )
    /**
     * Exposes one track group holding one default Format.
     */
    private val period = object : MediaPeriod {
        override fun getTrackGroups() = TrackGroupArray(TrackGroup(Format()))
    }

    @Test
    fun `a prepared period's tracks get the side-loaded subtitles, and the store holds the source under its period ids`() {
        val subtitle = Format().apply { id = "en.vtt" }
        // The subtitle format given here is added as an extra group to the period set next.
        aggregator.removeSources(listOf(subtitle))
        aggregator.setMediaSource(0, period)
        // Reporting is posted to the main looper, so it is idled before asserting.
        shadowOf(Looper.getMainLooper()).idle()

        // One group from the period plus one subtitle group gives 2, with the subtitle at index 1.
        assertEquals(2, trackChanges.single().length)
        assertEquals(subtitle, trackChanges.single().get(1).getFormat(0))
        // The key pairs the index 0 passed to setMediaSource with the period uid "p0".
        assertEquals(
            mapOf(CombinedPeriodId(MediaSourceId.Source(0), MediaSourceId.Playlist("p0")) to "src"),
            store.bitmovinSources.sources.value,
        )
    }

    @Test
    fun `a period prepared after the source's release reports nothing`() {
        // The source is released before any period is set.
        aggregator.removeSource(object : MediaSource {})
        aggregator.setMediaSource(0, period)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<TrackGroupArray>(), trackChanges)
    }

    @Test
    fun `a jump into a period makes its media source the session's current one, a jump without a period nothing`() {
        // Building the reporter registers its analytics listener on the engine, which the test
        // then fetches; the object itself is not kept.
        DiscontinuityReporter(store, ListSourceProvider(emptyList(), ""), engine.adapter)
        val event = AnalyticsListener.EventTime().apply { currentTimeline = engine.timeline }
        val listener = engine.analyticsListeners.single()

        // The new position has no period uid, so no current id is set.
        listener.onPositionDiscontinuity(event, Player.PositionInfo("p0", 0), Player.PositionInfo(null, 0), 1)
        assertEquals(null, store.get(PlaybackSession::class, "src").trackGroupPeriodId.value)
        // Jumping into "p0" makes Source("p0") the session's current id.
        listener.onPositionDiscontinuity(event, Player.PositionInfo(null, 0), Player.PositionInfo("p0", 0), 1)
        assertEquals(MediaSourceId.Source("p0"), store.get(PlaybackSession::class, "src").trackGroupPeriodId.value)
    }
}
