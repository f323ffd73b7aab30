package com.bitmovin.player.core.analytics;

import com.bitmovin.media3.exoplayer.analytics.z1_2;

/**
 * Produces a new ReadingPeriodIndexTracker per get(), backed by whatever z1_2 the provider returns
 * at that moment.
 */
public final class ReadingPeriodTrackerFactory implements ye.b_2<ReadingPeriodIndexTracker> {
    private final qg.a_2<z1_2> analyticsProvider;

    public ReadingPeriodTrackerFactory(qg.a_2<z1_2>  analyticsProvider) {
        this.analyticsProvider = analyticsProvider;
    }

    public static ReadingPeriodIndexTracker newInstance(z1_2 analytics) {
        return new ReadingPeriodIndexTracker(analytics);
    }

    public static ReadingPeriodTrackerFactory create(qg.a_2<z1_2>  analyticsProvider) {
        return new ReadingPeriodTrackerFactory(analyticsProvider);
    }

    @Override
    public ReadingPeriodIndexTracker get() {
        return newInstance(analyticsProvider.get());
    }
}
