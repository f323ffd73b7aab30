/*
 * Checks which tracks of one three-format video group the configured video media filter accepts,
 * given the support level the mapped track info records for each track. Strict is expected to
 * accept only the handled track. Loose also accepts the track that exceeds the device's
 * capabilities, and None accepts every track.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.RendererCapabilities
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo
import com.bitmovin.player.api.MediaFilter
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.core.source.FixedConfigService
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigTrackSelectionFilterTest {
    private val video = TrackGroup(*Array(3) { Format().apply { sampleMimeType = "video/avc" } })

    // Handled, beyond the device's capabilities, of a type the renderer does not play.
    private val info = MappedTrackInfo(
        intArrayOf(2),
        arrayOf(TrackGroupArray(video)),
        arrayOf(arrayOf(intArrayOf(RendererCapabilities.FORMAT_HANDLED, RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES, 0))),
    )

    /**
     * Builds a filter from a config where only the video filter is set, and returns those of the
     * indices 0 to 2 that it accepts.
     */
    private fun allowed(filter: MediaFilter) = ConfigTrackSelectionFilter(FixedConfigService(PlayerConfig(playbackConfig = PlaybackConfig(videoFilter = filter))))
        .let { f -> (0 until 3).filter { f.accept(info, video, it) } }

    @Test
    fun theVideoFilterOffersTracksByHowWellTheDevicePlaysThem() {
        assertEquals(listOf(0), allowed(MediaFilter.Strict))
        assertEquals(listOf(0, 1), allowed(MediaFilter.Loose))
        assertEquals(listOf(0, 1, 2), allowed(MediaFilter.None))
    }
}
