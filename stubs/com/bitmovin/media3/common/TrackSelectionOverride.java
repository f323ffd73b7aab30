// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The tracks of a group that a selection must choose from (none listed: none of the group plays, as media3).
package com.bitmovin.media3.common;

import java.util.List;

public final class TrackSelectionOverride {
    public final TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, List<Integer> trackIndices) {
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackIndices = trackIndices;
    }

    public int getType() {
        return mediaTrackGroup.getType();
    }
}
