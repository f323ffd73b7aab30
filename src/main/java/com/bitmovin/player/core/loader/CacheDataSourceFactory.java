package com.bitmovin.player.core.loader;

import com.bitmovin.player.core.source.ConfigService;

/**
 * Produces a CompositeLoaderFactory, not a data source. Each get() builds a new one from the
 * ConfigService current at that call.
 */
public final class CacheDataSourceFactory implements ye.b_2<CompositeLoaderFactory> {
    private final qg.a_2<ConfigService> dependencyProvider;

    public CacheDataSourceFactory(qg.a_2<ConfigService> dependencyProvider) {
        this.dependencyProvider = dependencyProvider;
    }

    public static CompositeLoaderFactory create(ConfigService configService) {
        return new CompositeLoaderFactory(configService);
    }

    public static CacheDataSourceFactory create(qg.a_2<ConfigService> dependencyProvider) {
        return new CacheDataSourceFactory(dependencyProvider);
    }

    @Override
    public CompositeLoaderFactory get() {
        return create(this.dependencyProvider.get());
    }
}
