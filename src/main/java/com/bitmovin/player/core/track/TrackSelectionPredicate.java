/*
 * Accepts or rejects one representation index of a track group, with the mapped track info as
 * context.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector;

public interface TrackSelectionPredicate {
    boolean accept(MappingTrackSelector.MappedTrackInfo definition, TrackGroup trackGroup, int representationIndex);
}
