/*
 * Dagger factory for LowLatencyLoader, whose only dependency is a PlayerEventEmitter. The provider
 * overload of newInstance builds the factory, and the emitter overload is the one place that calls
 * the LowLatencyLoader constructor.
 */
package com.bitmovin.player.core.lowlatency;

import com.bitmovin.player.core.event.PlayerEventEmitter;

/**
 * Each get() creates a new LowLatencyLoader using the PlayerEventEmitter the provider returns at
 * that moment.
 */
public final class LoaderFactory implements dagger.internal.Factory<LowLatencyLoader> {
    /**
     * The emitter is not resolved when the factory is built, only inside get().
     */
    private final javax.inject.Provider<PlayerEventEmitter> eventEmitter;

    public LoaderFactory(javax.inject.Provider<PlayerEventEmitter> eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public static LoaderFactory newInstance(javax.inject.Provider<PlayerEventEmitter> eventEmitter) {
        return new LoaderFactory(eventEmitter);
    }

    public static LowLatencyLoader newInstance(PlayerEventEmitter playerEmitter) {
        return new LowLatencyLoader(playerEmitter);
    }

    @Override
    public LowLatencyLoader get() {
        return newInstance(this.eventEmitter.get());
    }
}
