package com.bitmovin.player.core.analytics;

import com.bitmovin.media3.exoplayer.analytics.ReadingPeriodTracker;

/**
 * Produces a new ReadingPeriodIndexTracker per get(), backed by whatever ReadingPeriodTracker the provider returns
 * at that moment.
 */
public final class ReadingPeriodTrackerFactory implements dagger.internal.Factory<ReadingPeriodIndexTracker> {
    private final javax.inject.Provider<ReadingPeriodTracker> analyticsProvider;

    public ReadingPeriodTrackerFactory(javax.inject.Provider<ReadingPeriodTracker>  analyticsProvider) {
        this.analyticsProvider = analyticsProvider;
    }

    public static ReadingPeriodIndexTracker newInstance(ReadingPeriodTracker analytics) {
        return new ReadingPeriodIndexTracker(analytics);
    }

    public static ReadingPeriodTrackerFactory create(javax.inject.Provider<ReadingPeriodTracker>  analyticsProvider) {
        return new ReadingPeriodTrackerFactory(analyticsProvider);
    }

    @Override
    public ReadingPeriodIndexTracker get() {
        return newInstance(analyticsProvider.get());
    }
}
