package com.bitmovin.player.core.event;

import android.os.Handler;

/**
 * Each get() wraps the provider's Handler in a new HandlerWrapper; no wrapper is reused.
 */
public final class HandlerFactory implements ye.b_2<HandlerWrapper> {
    private final qg.a_2<Handler> handlerProvider;

    public HandlerFactory(qg.a_2<Handler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static HandlerFactory newInstance(qg.a_2<Handler> handlerProvider) {
        return new HandlerFactory(handlerProvider);
    }

    public static HandlerWrapper newInstance(Handler handler) {
        return new HandlerWrapper(handler);
    }

    @Override
    public HandlerWrapper get() {
        return newInstance(this.handlerProvider.get());
    }
}
