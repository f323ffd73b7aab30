// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A selection of tracks of one group.
package com.bitmovin.media3.exoplayer.trackselection;

public interface TrackSelection {
    /** The group the selection chooses from (null: the selection keeps none). */
    com.bitmovin.media3.common.TrackGroup getTrackGroup();
}
