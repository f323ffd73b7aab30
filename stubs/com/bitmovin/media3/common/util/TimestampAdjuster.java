// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Adjusts the sample timestamps of one discontinuity sequence's chunks; hands on to androidx.media3's
// TimestampAdjuster, which the extractors that the stand-in hands on to take.
package com.bitmovin.media3.common.util;

public final class TimestampAdjuster {
    /** androidx.media3's adjuster that does the work. */
    public final androidx.media3.common.util.TimestampAdjuster adjuster;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        adjuster = new androidx.media3.common.util.TimestampAdjuster(firstSampleTimestampUs);
    }
}
