// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One renderer's selection of tracks.
package com.bitmovin.media3.exoplayer.trackselection;

public interface ExoTrackSelection extends TrackSelection {
    interface Factory {
    }

    @Override
    default com.bitmovin.media3.common.TrackGroup getTrackGroup() {
        return null;
    }

    /** The format of the selected track (null: the selection keeps none). */
    default com.bitmovin.media3.common.Format getSelectedFormat() {
        return null;
    }

    /** The index in the group of the selected track. */
    default int getSelectedIndexInTrackGroup() {
        return 0;
    }
}
