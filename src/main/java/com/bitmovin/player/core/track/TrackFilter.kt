package com.bitmovin.player.core.track

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.RendererCapabilities
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo
import com.bitmovin.player.api.MediaFilter
import com.bitmovin.player.core.source.ConfigService

/** How well a track is played by the renderer of its group (RendererCapabilities.FORMAT_*). */
internal data class FormatSupport(val support: Int)

/**
 * Whether the player's config offers a track: its audio or video filter against how well the
 * device plays it ([MediaFilter.Strict]: handled, [MediaFilter.Loose]: also beyond the device's
 * capabilities, [MediaFilter.None]: all). Tracks of other types are always offered.
 */
internal fun isTrackAllowedByConfig(
    configService: ConfigService,
    mappedTrackInfo: MappedTrackInfo,
    trackGroup: TrackGroup,
    trackIndex: Int,
): Boolean {
    val filter = when (trackGroup.type) {
        C.TRACK_TYPE_AUDIO -> configService.playerConfig.playbackConfig.audioFilter
        C.TRACK_TYPE_VIDEO -> configService.playerConfig.playbackConfig.videoFilter
        else -> MediaFilter.None
    }
    val support = mappedTrackInfo.getFormatSupport(trackGroup, trackIndex).support
    return when (filter) {
        MediaFilter.Strict -> support == RendererCapabilities.FORMAT_HANDLED
        MediaFilter.Loose -> support >= RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES
        MediaFilter.None -> true
    }
}
