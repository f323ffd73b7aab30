// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The selected tracks, one entry per renderer (null: the renderer plays nothing).
package com.bitmovin.media3.exoplayer.trackselection;

public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    /** The selection of the renderer at index (null: none). */
    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
