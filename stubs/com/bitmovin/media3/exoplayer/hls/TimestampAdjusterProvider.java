// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Shares the timestamp adjusters of one HLS period's discontinuity sequences.
package com.bitmovin.media3.exoplayer.hls;

import android.util.SparseArray;

import com.bitmovin.media3.common.util.TimestampAdjuster;

public final class TimestampAdjusterProvider {
    private final SparseArray<TimestampAdjuster> adjusters = new SparseArray<>();

    /** The adjuster of a discontinuity sequence, its samples starting at 0. */
    public TimestampAdjuster getAdjuster(int discontinuitySequence) {
        TimestampAdjuster adjuster = adjusters.get(discontinuitySequence);
        if (adjuster == null) {
            adjuster = new TimestampAdjuster(0);
            adjusters.put(discontinuitySequence, adjuster);
        }
        return adjuster;
    }
}
