/*
 * Extends media3's default bandwidth meter so callers can push kilobit samples straight into its
 * sliding percentile and overwrite its bitrate estimate, both while holding the object's lock.
 */
package com.bitmovin.player.core.datasource;

import com.bitmovin.media3.exoplayer.upstream.DefaultBandwidthMeter;

public class BandwidthEstimator extends DefaultBandwidthMeter {
    public BandwidthEstimator() {
        super(new DefaultBandwidthMeter.Builder(null));
    }

    public synchronized void addSample(int kilobits) {
        slidingPercentile.addSample(kilobits);
    }

    public synchronized void setBitrateEstimate(long bitrateEstimate) {
        this.bitrateEstimate = bitrateEstimate;
    }
}
