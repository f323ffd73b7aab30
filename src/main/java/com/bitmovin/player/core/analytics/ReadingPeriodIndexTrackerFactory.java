package com.bitmovin.player.core.analytics;

import com.bitmovin.media3.exoplayer.analytics.ReadingPeriodTracker;

/**
 * Produces a new ReadingPeriodIndexTracker per get(), backed by whatever ReadingPeriodTracker the provider returns
 * at that moment.
 */
public final class ReadingPeriodIndexTrackerFactory implements dagger.internal.Factory<ReadingPeriodIndexTracker> {
    private final javax.inject.Provider<ReadingPeriodTracker> analyticsProvider;

    public ReadingPeriodIndexTrackerFactory(javax.inject.Provider<ReadingPeriodTracker>  analyticsProvider) {
        this.analyticsProvider = analyticsProvider;
    }

    public static ReadingPeriodIndexTracker newInstance(ReadingPeriodTracker analytics) {
        return new ReadingPeriodIndexTracker(analytics);
    }

    public static ReadingPeriodIndexTrackerFactory create(javax.inject.Provider<ReadingPeriodTracker>  analyticsProvider) {
        return new ReadingPeriodIndexTrackerFactory(analyticsProvider);
    }

    @Override
    public ReadingPeriodIndexTracker get() {
        return newInstance(analyticsProvider.get());
    }
}
