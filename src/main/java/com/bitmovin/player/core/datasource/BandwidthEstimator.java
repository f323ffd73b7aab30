package com.bitmovin.player.core.datasource;

import com.bitmovin.media3.exoplayer.upstream.DefaultBandwidthMeter;

public class BandwidthEstimator extends DefaultBandwidthMeter {
    public BandwidthEstimator() {
        super(new DefaultBandwidthMeter.b_2(null));
    }

    public synchronized void addSample(int kilobits) {
        slidingPercentile.j(kilobits);
    }

    public synchronized void setBitrateEstimate(long bitrateEstimate) {
        this.bitrateEstimate = bitrateEstimate;
    }
}
