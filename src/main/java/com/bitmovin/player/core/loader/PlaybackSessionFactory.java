/*
 * Dagger factory that produces a ReusableDrmSessionProvider. It holds six providers and resolves
 * all of them in get(). It passes the values, in a fixed order, to the static create, which calls
 * the constructor. Each get() call therefore builds a separate provider object from whatever the
 * injected providers return at that moment.
 */
package com.bitmovin.player.core.loader;

import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.core.drm2.DrmSessionFactory;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.store.PlayerStore;

public final class PlaybackSessionFactory implements dagger.internal.Factory<ReusableDrmSessionProvider> {
    /**
     * Supplies the source id string, which becomes the first constructor argument of
     * ReusableDrmSessionProvider.
     */
    private final javax.inject.Provider<String> sourceIdProvider;
    private final javax.inject.Provider<PlayerConfig> configProvider;
    private final javax.inject.Provider<PlayerStore> storeProvider;
    private final javax.inject.Provider<SourceProvider> sourcesProvider;
    private final javax.inject.Provider<DrmSessionFactory> drmSessionFactoryProvider;
    private final javax.inject.Provider<SourceEventEmitter> sourceEventEmitterProvider;

    /**
     * Only stores the six providers; none of them is called until get().
     */
    public PlaybackSessionFactory(javax.inject.Provider<String> sourceIdProvider, javax.inject.Provider<PlayerConfig> configProvider, javax.inject.Provider<PlayerStore> storeProvider, javax.inject.Provider<SourceProvider> sourcesProvider, javax.inject.Provider<DrmSessionFactory> drmSessionFactoryProvider, javax.inject.Provider<SourceEventEmitter> sourceEventEmitterProvider) {
        this.sourceIdProvider = sourceIdProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        this.sourcesProvider = sourcesProvider;
        this.drmSessionFactoryProvider = drmSessionFactoryProvider;
        this.sourceEventEmitterProvider = sourceEventEmitterProvider;
    }

    /**
     * Builds the session provider directly from values that are already resolved, with no
     * providers involved; get() funnels into this method.
     */
    public static ReusableDrmSessionProvider create(String sourceId, PlayerConfig playerConfig, PlayerStore playerStore, SourceProvider sourceProvider, DrmSessionFactory drmSessionFactory, SourceEventEmitter eventEmitter) {
        return new ReusableDrmSessionProvider(sourceId, playerConfig, playerStore, sourceProvider, drmSessionFactory, eventEmitter);
    }

    /**
     * Static counterpart of the constructor that takes the same six providers in the same order.
     */
    public static PlaybackSessionFactory create(javax.inject.Provider<String> sourceIdProvider, javax.inject.Provider<PlayerConfig> configProvider, javax.inject.Provider<PlayerStore> storeProvider, javax.inject.Provider<SourceProvider> sourcesProvider, javax.inject.Provider<DrmSessionFactory> drmSessionFactoryProvider, javax.inject.Provider<SourceEventEmitter> sourceEventEmitterProvider) {
        return new PlaybackSessionFactory(sourceIdProvider, configProvider, storeProvider, sourcesProvider, drmSessionFactoryProvider, sourceEventEmitterProvider);
    }

    @Override
    public ReusableDrmSessionProvider get() {
        // Providers are resolved left to right: source id, config, store, sources, DRM session
        // factory, event emitter. If any of them throws, no ReusableDrmSessionProvider is built.
        return create(this.sourceIdProvider.get(), this.configProvider.get(), this.storeProvider.get(), this.sourcesProvider.get(), this.drmSessionFactoryProvider.get(), this.sourceEventEmitterProvider.get());
    }
}
