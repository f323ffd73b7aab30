// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Selects the tracks that the renderers play.
package com.bitmovin.media3.exoplayer.trackselection;

public abstract class TrackSelector {
    private boolean invalidated;

    /** Marks the current selection as out of date, to be made again. */
    protected void invalidate() {
        invalidated = true;
    }
}
