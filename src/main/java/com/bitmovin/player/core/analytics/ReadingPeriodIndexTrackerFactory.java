/*
 * Hooks ReadingPeriodIndexTracker into Dagger: create stores a ReadingPeriodTracker provider in a
 * new factory, and each later get reads it and hands the tracker to newInstance, which alone calls
 * the constructor.
 */
package com.bitmovin.player.core.analytics;

import com.bitmovin.media3.exoplayer.analytics.ReadingPeriodTracker;

/**
 * Produces a new ReadingPeriodIndexTracker per get(), backed by whatever ReadingPeriodTracker the provider returns
 * at that moment.
 */
public final class ReadingPeriodIndexTrackerFactory implements dagger.internal.Factory<ReadingPeriodIndexTracker> {
    /**
     * Not read until get, so building the factory does not need a tracker yet.
     */
    private final javax.inject.Provider<ReadingPeriodTracker> readingPeriodTrackerProvider;

    public ReadingPeriodIndexTrackerFactory(javax.inject.Provider<ReadingPeriodTracker>  readingPeriodTrackerProvider) {
        this.readingPeriodTrackerProvider = readingPeriodTrackerProvider;
    }

    /**
     * Used by get and by callers that already hold a tracker.
     */
    public static ReadingPeriodIndexTracker newInstance(ReadingPeriodTracker analytics) {
        return new ReadingPeriodIndexTracker(analytics);
    }

    public static ReadingPeriodIndexTrackerFactory create(javax.inject.Provider<ReadingPeriodTracker>  readingPeriodTrackerProvider) {
        return new ReadingPeriodIndexTrackerFactory(readingPeriodTrackerProvider);
    }

    @Override
    public ReadingPeriodIndexTracker get() {
        return newInstance(readingPeriodTrackerProvider.get());
    }
}
