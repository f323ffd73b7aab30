/*
 * Supplies ConfigHolder instances to Dagger: get() takes a ContextProvider from the stored
 * provider and passes it to the static createConfig, which builds a new holder from it.
 */
package com.bitmovin.player.core.dash;

import com.bitmovin.player.core.timer.ContextProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigProviderFactory implements Factory<ConfigHolder> {
    private final Provider<ContextProvider> contextProvider;

    public ConfigProviderFactory(Provider<ContextProvider> providerSource) {
        this.contextProvider = providerSource;
    }

    public static ConfigHolder createConfig(ContextProvider contextProvider) {
        return new ConfigHolder(contextProvider);
    }

    public static ConfigProviderFactory createFromProviders(Provider<ContextProvider> providerSource) {
        return new ConfigProviderFactory(providerSource);
    }

    @Override // dagger.internal.Factory
    public ConfigHolder get() {
        // The provider is queried on every call and a new ConfigHolder is built each time; this
        // class caches nothing.
        return createConfig(this.contextProvider.get());
    }
}
