// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Names the player that a source is prepared for and that a DRM session manager serves; unset
// until the engine prepares the source.
package com.bitmovin.media3.exoplayer.analytics;

public final class PlayerId {
    public static final PlayerId UNSET = new PlayerId();

    public PlayerId() {}
}
