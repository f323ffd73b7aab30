package com.bitmovin.player.core.sources;

import com.bitmovin.player.core.datasource.DataSourceComponent;

/**
 * Every get() builds a new ContextualComponent from fresh provider values; nothing is cached.
 */
public final class ContextDependentFactory implements ye.b_2<ContextualComponent> {
    private final qg.a_2<android.content.Context> contextProvider;
    private final qg.a_2<com.bitmovin.player.core.source.ConfigService> coreProvider;
    private final qg.a_2<DataSourceComponent> storageProvider;

    public ContextDependentFactory(qg.a_2<android.content.Context> contextProvider, qg.a_2<com.bitmovin.player.core.source.ConfigService> coreProvider, qg.a_2<DataSourceComponent> storageProvider) {
        this.contextProvider = contextProvider;
        this.coreProvider = coreProvider;
        this.storageProvider = storageProvider;
    }

    /**
     * Argument order must match the ContextualComponent constructor.
     */
    public static ContextualComponent newInstance(android.content.Context context, com.bitmovin.player.core.source.ConfigService configService, DataSourceComponent dataSourceComponent) {
        return new ContextualComponent(context, configService, dataSourceComponent);
    }

    public static ContextDependentFactory create(qg.a_2<android.content.Context> contextProvider, qg.a_2<com.bitmovin.player.core.source.ConfigService> coreProvider, qg.a_2<DataSourceComponent> storageProvider) {
        return new ContextDependentFactory(contextProvider, coreProvider, storageProvider);
    }

    @Override
    public ContextualComponent get() {
        // Providers are queried in the order context, config, storage.
        return newInstance(this.contextProvider.get(), this.coreProvider.get(), this.storageProvider.get());
    }
}
