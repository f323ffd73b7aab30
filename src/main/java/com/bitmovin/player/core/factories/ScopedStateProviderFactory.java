package com.bitmovin.player.core.factories;

import com.bitmovin.player.core.media.StateStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new ScopedState on each get(), around whatever StateStore the provider returns at that
 * call.
 */
public final class ScopedStateProviderFactory implements Factory<ScopedState> {
    private final Provider<StateStore> stateProvider;

    public ScopedStateProviderFactory(Provider<StateStore> providerSource) {
        this.stateProvider = providerSource;
    }

    public static ScopedState create(StateStore stateStore) {
        return new ScopedState(stateStore);
    }

    public static ScopedStateProviderFactory createFromProviders(Provider<StateStore> providerSource) {
        return new ScopedStateProviderFactory(providerSource);
    }

    @Override // dagger.internal.Factory
    public ScopedState get() {
        return create(this.stateProvider.get());
    }
}
