package com.bitmovin.player.core.track

import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo

/**
 * Wraps the support value for trackIndex in the first renderer of the group's type that holds the
 * group. FormatSupport(0) is returned when no renderer matches.
 */
internal fun MappedTrackInfo.getFormatSupport(
    trackGroup: TrackGroup,
    trackIndex: Int
): FormatSupport {
    for (rendererIndex in 0 until rendererCount) {
        if (getRendererType(rendererIndex) == trackGroup.type) {
            val trackGroupIndex = getTrackGroups(rendererIndex).indexOf(trackGroup)

            if (trackGroupIndex != -1) {
                val support = getTrackSupport(rendererIndex, trackGroupIndex, trackIndex)

                return FormatSupport(support)
            }
        }
    }

    return FormatSupport(0)
}
