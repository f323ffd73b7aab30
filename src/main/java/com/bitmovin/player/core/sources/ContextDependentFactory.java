/*
 * Dagger factory that builds a new ContextualComponent on each get. It pulls an Android Context, a
 * ConfigService and a DataSourceComponent from its three providers and passes them in that order.
 * The static create builds the factory itself. The static newInstance builds the component
 * directly from values, so callers that already hold them skip the providers.
 */
package com.bitmovin.player.core.sources;

import com.bitmovin.player.core.datasource.DataSourceComponent;

public final class ContextDependentFactory implements dagger.internal.Factory<ContextualComponent> {
    private final javax.inject.Provider<android.content.Context> contextProvider;
    /**
     * Named coreProvider but supplies the ConfigService, as its generic type shows.
     */
    private final javax.inject.Provider<com.bitmovin.player.core.source.ConfigService> coreProvider;
    private final javax.inject.Provider<DataSourceComponent> dataSourceComponentProvider;

    public ContextDependentFactory(javax.inject.Provider<android.content.Context> contextProvider, javax.inject.Provider<com.bitmovin.player.core.source.ConfigService> coreProvider, javax.inject.Provider<DataSourceComponent> dataSourceComponentProvider) {
        this.contextProvider = contextProvider;
        this.coreProvider = coreProvider;
        this.dataSourceComponentProvider = dataSourceComponentProvider;
    }

    public static ContextualComponent newInstance(android.content.Context context, com.bitmovin.player.core.source.ConfigService configService, DataSourceComponent dataSourceComponent) {
        return new ContextualComponent(context, configService, dataSourceComponent);
    }

    public static ContextDependentFactory create(javax.inject.Provider<android.content.Context> contextProvider, javax.inject.Provider<com.bitmovin.player.core.source.ConfigService> coreProvider, javax.inject.Provider<DataSourceComponent> dataSourceComponentProvider) {
        return new ContextDependentFactory(contextProvider, coreProvider, dataSourceComponentProvider);
    }

    @Override
    public ContextualComponent get() {
        // Each call resolves all three providers again and returns a fresh component; this class
        // caches nothing.
        return newInstance(this.contextProvider.get(), this.coreProvider.get(), this.dataSourceComponentProvider.get());
    }
}
