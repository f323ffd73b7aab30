/*
 * Dagger factory for the low-latency api that resolves the time service through its provider on
 * each get. The static newInstance overloads build either the factory or the api directly.
 */
package com.bitmovin.player.core.lowlatency;

import com.bitmovin.player.core.time.TimeService;

/**
 * Each get() creates a new TimeServiceLowLatencyApi around the TimeService the provider supplies
 * at call time.
 */
public final class TimeServiceLowLatencyApiFactory implements dagger.internal.Factory<TimeServiceLowLatencyApi> {
    private final javax.inject.Provider<TimeService> timeService;

    public TimeServiceLowLatencyApiFactory(javax.inject.Provider<TimeService> timeService) {
        this.timeService = timeService;
    }

    public static TimeServiceLowLatencyApiFactory newInstance(javax.inject.Provider<TimeService> timeService) {
        return new TimeServiceLowLatencyApiFactory(timeService);
    }

    /**
     * A TimeService argument picks this overload, as in LowLatencyController's default.
     */
    public static TimeServiceLowLatencyApi newInstance(TimeService wrappedTimeService) {
        return new TimeServiceLowLatencyApi(wrappedTimeService);
    }

    @Override
    public TimeServiceLowLatencyApi get() {
        return newInstance(this.timeService.get());
    }
}
