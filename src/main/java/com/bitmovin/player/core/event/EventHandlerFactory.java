/*
 * Dagger factory that wraps the Handler from its provider in a new EventHandlerWrapper on each
 * get(). The provider is queried every time, so the wrapper gets whatever Handler the provider
 * returns at that call.
 */
package com.bitmovin.player.core.event;

import android.os.Handler;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class EventHandlerFactory implements Factory<EventHandlerWrapper> {
    private final Provider<Handler> handlerProvider;

    public EventHandlerFactory(Provider<Handler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static EventHandlerFactory newInstance(Provider<Handler> handlerProvider) {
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
