// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One renderer of the player: it plays the tracks of one type.
package com.bitmovin.media3.exoplayer;

public interface Renderer {
    /** The track type (C.TRACK_TYPE_*) that the renderer plays. */
    int getTrackType();

    RendererCapabilities getCapabilities();
}
