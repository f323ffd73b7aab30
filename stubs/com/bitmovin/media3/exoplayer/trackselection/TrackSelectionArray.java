// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The selected tracks, one entry per renderer.
package com.bitmovin.media3.exoplayer.trackselection;

public final class TrackSelectionArray {
}
