// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A selection of one track of a group that never changes.
package com.bitmovin.media3.exoplayer.trackselection;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;

public final class FixedTrackSelection implements ExoTrackSelection {
    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public Format getSelectedFormat() {
        return group.getFormat(track);
    }

    @Override
    public int getSelectedIndexInTrackGroup() {
        return track;
    }
}
