package com.bitmovin.player.core.loader;

import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.core.drm2.DrmSessionFactory;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.store.PlayerStore;

/**
 * Produces ReusableDrmSessionProvider instances, a new one on every get(). The factory itself
 * keeps no provider between calls.
 */
public final class PlaybackSessionFactory implements dagger.internal.Factory<ReusableDrmSessionProvider> {
    private final javax.inject.Provider<String> sourceIdProvider;
    private final javax.inject.Provider<PlayerConfig> configProvider;
    private final javax.inject.Provider<PlayerStore> playerProvider;
    private final javax.inject.Provider<SourceProvider> loaderProvider;
    private final javax.inject.Provider<DrmSessionFactory> drmSessionFactoryProvider;
    private final javax.inject.Provider<SourceEventEmitter> eventsProvider;

    public PlaybackSessionFactory(javax.inject.Provider<String> sourceIdProvider, javax.inject.Provider<PlayerConfig> configProvider, javax.inject.Provider<PlayerStore> playerProvider, javax.inject.Provider<SourceProvider> loaderProvider, javax.inject.Provider<DrmSessionFactory> drmSessionFactoryProvider, javax.inject.Provider<SourceEventEmitter> eventsProvider) {
        this.sourceIdProvider = sourceIdProvider;
        this.configProvider = configProvider;
        this.playerProvider = playerProvider;
        this.loaderProvider = loaderProvider;
        this.drmSessionFactoryProvider = drmSessionFactoryProvider;
        this.eventsProvider = eventsProvider;
    }

    public static ReusableDrmSessionProvider create(String sourceId, PlayerConfig playerConfig, PlayerStore playerStore, SourceProvider loader, DrmSessionFactory drmSessionFactory, SourceEventEmitter eventEmitter) {
        return new ReusableDrmSessionProvider(sourceId, playerConfig, playerStore, loader, drmSessionFactory, eventEmitter);
    }

    public static PlaybackSessionFactory create(javax.inject.Provider<String> sourceIdProvider, javax.inject.Provider<PlayerConfig> configProvider, javax.inject.Provider<PlayerStore> playerProvider, javax.inject.Provider<SourceProvider> loaderProvider, javax.inject.Provider<DrmSessionFactory> drmSessionFactoryProvider, javax.inject.Provider<SourceEventEmitter> eventsProvider) {
        return new PlaybackSessionFactory(sourceIdProvider, configProvider, playerProvider, loaderProvider, drmSessionFactoryProvider, eventsProvider);
    }

    @Override
    public ReusableDrmSessionProvider get() {
        // Arguments follow create's parameter order: source id, config, store, loader, DRM session
        // factory, event emitter.
        return create(this.sourceIdProvider.get(), this.configProvider.get(), this.playerProvider.get(), this.loaderProvider.get(), this.drmSessionFactoryProvider.get(), this.eventsProvider.get());
    }
}
