package com.bitmovin.player.core.datasource;

public final class BandwidthEstimatorProvider implements ye.b_2<BandwidthEstimator> {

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
