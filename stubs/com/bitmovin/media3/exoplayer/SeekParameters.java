// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// How a seek may snap to a sync sample.
package com.bitmovin.media3.exoplayer;

public class SeekParameters {
    /** Seeks land on the exact position. */
    public static final SeekParameters EXACT = new SeekParameters();
    public static final SeekParameters DEFAULT = EXACT;
    /** Seeks land on the closest sync sample, the previous one, or the next one. */
    public static final SeekParameters CLOSEST_SYNC = new SeekParameters();
    public static final SeekParameters PREVIOUS_SYNC = new SeekParameters();
    public static final SeekParameters NEXT_SYNC = new SeekParameters();
}
