package com.bitmovin.player.core.lowlatency;

import com.bitmovin.player.core.event.EventEmitter2;

/**
 * Each get() creates a new LowLatencyLoader using the EventEmitter2 the provider returns at that
 * moment.
 */
public final class LoaderFactory implements ye.b_2<LowLatencyLoader> {
    private final qg.a_2<EventEmitter2> eventEmitter;

    public LoaderFactory(qg.a_2<EventEmitter2> eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public static LoaderFactory newInstance(qg.a_2<EventEmitter2> eventEmitter) {
        return new LoaderFactory(eventEmitter);
    }

    public static LowLatencyLoader newInstance(EventEmitter2 eventEmitter2) {
        return new LowLatencyLoader(eventEmitter2);
    }

    @Override
    public LowLatencyLoader get() {
        return newInstance(this.eventEmitter.get());
    }
}
