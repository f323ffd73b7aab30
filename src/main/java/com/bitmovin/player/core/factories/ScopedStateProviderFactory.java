package com.bitmovin.player.core.factories;

import com.bitmovin.player.core.media.StateStore;

import factory.ValueFactory;
import provider.ProviderSource;

/**
 * Creates a new ScopedState on each get(), around whatever StateStore the provider returns at that
 * call.
 */
public final class ScopedStateProviderFactory implements ValueFactory<ScopedState> {
    private final ProviderSource<StateStore> stateProvider;

    public ScopedStateProviderFactory(ProviderSource<StateStore> providerSource) {
        this.stateProvider = providerSource;
    }

    public static ScopedState create(StateStore stateStore) {
        return new ScopedState(stateStore);
    }

    public static ScopedStateProviderFactory createFromProviders(ProviderSource<StateStore> providerSource) {
        return new ScopedStateProviderFactory(providerSource);
    }

    @Override // factory.ValueFactory
    public ScopedState get() {
        return create(this.stateProvider.get());
    }
}
