// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One renderer's selection of tracks.
package com.bitmovin.media3.exoplayer.trackselection;

public interface ExoTrackSelection {
    interface Factory {
    }
}
