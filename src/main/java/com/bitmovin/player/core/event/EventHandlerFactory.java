package com.bitmovin.player.core.event;

import android.os.Handler;

/**
 * Each get() wraps the provider's current Handler in a new EventHandlerWrapper; no instance is
 * kept between calls.
 */
public final class EventHandlerFactory implements ye.b_2<EventHandlerWrapper> {
    private final qg.a_2<Handler> handlerProvider;

    public EventHandlerFactory(qg.a_2<Handler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static EventHandlerFactory newInstance(qg.a_2<Handler> handlerProvider) {
        return new EventHandlerFactory(handlerProvider);
    }

    public static EventHandlerWrapper newInstance(Handler handler) {
        return new EventHandlerWrapper(handler);
    }

    @Override
    public EventHandlerWrapper get() {
        return newInstance(this.handlerProvider.get());
    }
}
