/*
 * Dagger factory that on each get() asks its provider for an Android Handler and wraps it in a new
 * HandlerWrapper, keeping no instance of its own between calls.
 */
package com.bitmovin.player.core.event;

import android.os.Handler;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HandlerFactory implements Factory<HandlerWrapper> {
    private final Provider<Handler> handlerProvider;

    public HandlerFactory(Provider<Handler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static HandlerFactory newInstance(Provider<Handler> handlerProvider) {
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
