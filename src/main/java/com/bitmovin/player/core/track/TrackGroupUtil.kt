package com.bitmovin.player.core.track

import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo

/**
 * Wraps the support value for trackIndex in the first renderer of the group's type that holds the
 * group. TrackIndex(0) is returned when no renderer matches.
 */
internal fun MappedTrackInfo.getTrackIndex(
    trackGroup: TrackGroup,
    trackIndex: Int
): TrackIndex {
    for (rendererIndex in 0 until rendererCount) {
        if (getRendererType(rendererIndex) == trackGroup.type) {
            val trackGroupIndex = getTrackGroups(rendererIndex).indexOf(trackGroup)

            if (trackGroupIndex != -1) {
                val groupIndex = getTrackSupport(rendererIndex, trackGroupIndex, trackIndex)

                return TrackIndex(groupIndex)
            }
        }
    }

    return TrackIndex(0)
}
