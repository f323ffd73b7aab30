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

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    /** The index of the group (by identity), or C.INDEX_UNSET. */
    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (trackGroups[i] == group) return i;
        }
        return -1;
    }
}
