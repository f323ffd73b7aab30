// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Estimates the bandwidth; the engine opens its samples and estimate to subclasses.
package com.bitmovin.media3.exoplayer.upstream;

import android.content.Context;

public class DefaultBandwidthMeter implements BandwidthMeter {
    protected final SlidingPercentile slidingPercentile = new SlidingPercentile();
    protected long bitrateEstimate;

    protected DefaultBandwidthMeter(Builder builder) {}

    public static final class Builder {
        /** context may be null. */
        public Builder(Context context) {}
    }
}
