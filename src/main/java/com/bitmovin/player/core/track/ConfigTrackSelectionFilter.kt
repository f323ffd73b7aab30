/*
 * Adapts the configuration check to the track-selection predicate interface, accepting a candidate
 * track in a group exactly when isTrackAllowedByConfig allows it under the current ConfigService.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.core.source.ConfigService

internal class ConfigTrackSelectionFilter(
    private val configService: ConfigService,
) : TrackSelectionPredicate {
    override fun accept(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        trackGroup: TrackGroup,
        trackIndex: Int,
    ): Boolean {
        return isTrackAllowedByConfig(configService, mappedTrackInfo, trackGroup, trackIndex)
    }
}
