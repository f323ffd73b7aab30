/*
 * Runs CodecPriorityTrackSelector, with a TrackParametersUpdater as its parameters override, over
 * a fixed video group and text group. It checks which formats are picked before and after the
 * playback session of source "a" records a video quality and a subtitle. selected() runs one full
 * selection against a timeline with one window whose media item is tagged "a", the only source
 * given to the updater. Each call selects again from scratch, so store changes take effect on the
 * next selection without any listener.
 */
package com.bitmovin.player.core.abr

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.DefaultRenderersFactory
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.core.audio.TrackGroupIdMapper
import com.bitmovin.player.core.source.FakeSource
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.ListSourceProvider
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackParametersUpdaterTest {
    private val store = PlayerStore()
    private val session = store.get(PlaybackSession::class, "a")
    /**
     * The FakeSource delegate answers every InternalSource member except trackFormatMapper, which
     * is a TrackGroupIdMapper.
     */
    private val source = object : InternalSource by FakeSource("a") {
        override val trackFormatMapper = TrackGroupIdMapper()
    }
    private val selector = CodecPriorityTrackSelector(ListenerAdaptiveTrackSelection.AdaptiveFactory()).apply {
        setParametersOverride(TrackParametersUpdater(store, ListSourceProvider(listOf(source), "a")))
    }
    /**
     * The selector needs renderer capabilities to map groups to renderers, so the default
     * renderers are created without a context and only their capabilities are kept.
     */
    private val renderers = DefaultRenderersFactory(null).createRenderers(null).map { it.capabilities }.toTypedArray()

    // One window, of source "a", holding every period.
    private val timeline = object : Timeline() {
        override fun getWindowCount() = 1
        override fun getWindow(windowIndex: Int, window: Window) =
            window.apply { mediaItem = MediaItem.Builder().setUri("http://localhost/a.mpd").setTag("a").build() }
        // Every period lookup returns the same Period object, and getPeriodByUid points it at
        // window 0, so the period "p" resolves to the window tagged "a".
        override fun getPeriod(periodIndex: Int, period: Period) = period
        override fun getPeriodByUid(uid: Any, period: Period) = period.apply { windowIndex = 0 }
    }

    /**
     * Each format carries only an id and the MIME type; for example, group("video/avc", "low",
     * "high") gives two AVC formats with ids low and high.
     */
    private fun group(mimeType: String, vararg ids: String) =
        TrackGroup(*ids.map { Format().apply { id = it; sampleMimeType = mimeType } }.toTypedArray())

    private val groups = TrackGroupArray(group("video/avc", "low", "high"), group("text/vtt", "en", "de"))

    /**
     * Returns the ids of the selected formats in every group of the given type, in track order; an
     * empty list means nothing of that type was selected.
     */
    private fun selected(type: Int) = selector.selectTracks(renderers, groups, MediaSource.MediaPeriodId("p"), timeline, false)
        .tracks.groups.filter { it.type == type }
        .flatMap { g -> (0 until g.length).filter(g::isTrackSelected).map { g.getTrackFormat(it).id } }

    @Test
    fun theSourcesSelectionsByIdBecomeTheEnginesAndNoSubtitleTurnsTextOff() {
        // "auto" leaves the video to the engine; no subtitle selected disables the text renderer.
        assertEquals(listOf("low"), selected(C.TRACK_TYPE_VIDEO))
        assertEquals(emptyList<String>(), selected(C.TRACK_TYPE_TEXT))

        // After these store changes, the next selection must pick the video format with id "high"
        // and the text format with id "de".
        session.videoQuality.set(VideoQuality("high"))
        session.localSubtitleTrack.set(SubtitleTrack(null, "de", "de", "de", false))
        assertEquals(listOf("high"), selected(C.TRACK_TYPE_VIDEO))
        assertEquals(listOf("de"), selected(C.TRACK_TYPE_TEXT))
    }
}
