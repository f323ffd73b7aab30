package com.bitmovin.player.core.lowlatency;

import com.bitmovin.player.core.time.TimeService;

/**
 * Each get() creates a new TimeServiceLowLatencyApi around the TimeService the provider supplies
 * at call time.
 */
public final class ManagerFactory implements ye.b_2<TimeServiceLowLatencyApi> {
    private final qg.a_2<TimeService> timeService;

    public ManagerFactory(qg.a_2<TimeService> timeService) {
        this.timeService = timeService;
    }

    public static ManagerFactory newInstance(qg.a_2<TimeService> timeService) {
        return new ManagerFactory(timeService);
    }

    public static TimeServiceLowLatencyApi newInstance(TimeService timeService2) {
        return new TimeServiceLowLatencyApi(timeService2);
    }

    @Override
    public TimeServiceLowLatencyApi get() {
        return newInstance(this.timeService.get());
    }
}
