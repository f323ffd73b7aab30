package com.bitmovin.player.core.dash;

import com.bitmovin.player.core.timer.ContextProvider;

import factory.ValueFactory;
import provider.ProviderSource;

/**
 * Creates a new ConfigHolder on every get(), reading the ContextProvider from its provider each
 * time; no instance is cached.
 */
public final class ConfigProviderFactory implements ValueFactory<ConfigHolder> {
    private final ProviderSource<ContextProvider> contextProvider;

    public ConfigProviderFactory(ProviderSource<ContextProvider> providerSource) {
        this.contextProvider = providerSource;
    }

    public static ConfigHolder createConfig(ContextProvider contextProvider) {
        return new ConfigHolder(contextProvider);
    }

    public static ConfigProviderFactory createFromProviders(ProviderSource<ContextProvider> providerSource) {
        return new ConfigProviderFactory(providerSource);
    }

    @Override // factory.ValueFactory
    public ConfigHolder get() {
        return createConfig(this.contextProvider.get());
    }
}
