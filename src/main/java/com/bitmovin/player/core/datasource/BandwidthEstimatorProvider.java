/*
 * Dagger factory that builds a new BandwidthEstimator on every get(). The factory itself is a
 * single shared instance, created lazily on first access to the nested holder class.
 */
package com.bitmovin.player.core.datasource;

public final class BandwidthEstimatorProvider implements dagger.internal.Factory<BandwidthEstimator> {

    public static BandwidthEstimatorProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public BandwidthEstimator get() {
        return createInstance();
    }

    public static BandwidthEstimator createInstance() {
        return new BandwidthEstimator();
    }

    private static final class Holder {

        private static final BandwidthEstimatorProvider INSTANCE = new BandwidthEstimatorProvider();

    }

}
