// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// How a seek may snap to a sync sample.
package com.bitmovin.media3.exoplayer;

public class SeekParameters {
    /** The engine's default: seek to the exact position. */
    public static final SeekParameters DEFAULT = new SeekParameters();
}
