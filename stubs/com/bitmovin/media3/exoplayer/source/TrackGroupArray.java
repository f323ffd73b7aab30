// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The track groups of a period.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.TrackGroup;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
