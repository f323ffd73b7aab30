/*
 * Dagger factory that builds a CompositeLoaderFactory from a ConfigService. get() resolves the
 * stored provider on each call and hands the value to the static create, which calls the
 * constructor, so every call returns a new instance.
 */
package com.bitmovin.player.core.loader;

import com.bitmovin.player.core.source.ConfigService;

public final class CacheDataSourceFactory implements dagger.internal.Factory<CompositeLoaderFactory> {
    private final javax.inject.Provider<ConfigService> dependencyProvider;

    public CacheDataSourceFactory(javax.inject.Provider<ConfigService> dependencyProvider) {
        this.dependencyProvider = dependencyProvider;
    }

    public static CompositeLoaderFactory create(ConfigService configService) {
        return new CompositeLoaderFactory(configService);
    }

    public static CacheDataSourceFactory create(javax.inject.Provider<ConfigService> dependencyProvider) {
        return new CacheDataSourceFactory(dependencyProvider);
    }

    @Override
    public CompositeLoaderFactory get() {
        // The provider is resolved here, not when the factory is built.
        return create(this.dependencyProvider.get());
    }
}
