// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// What a renderer can play.
package com.bitmovin.media3.exoplayer;

public interface RendererCapabilities {
    /** The format is played as it is. */
    int FORMAT_HANDLED = 4;
    /** The format is of a supported type but beyond the renderer's capabilities. */
    int FORMAT_EXCEEDS_CAPABILITIES = 3;
    /** The renderer plays no track of the format's type. */
    int FORMAT_UNSUPPORTED_TYPE = 0;

    /** How well the renderer plays [format]: one of the FORMAT_* values. */
    int supportsFormat(com.bitmovin.media3.common.Format format);

    /** The track type (C.TRACK_TYPE_*) of the renderer; renderers give their own. */
    default int getTrackType() {
        return com.bitmovin.media3.common.C.TRACK_TYPE_UNKNOWN;
    }
}
