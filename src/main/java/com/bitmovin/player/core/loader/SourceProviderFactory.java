package com.bitmovin.player.core.loader;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.store.PlayerStore;

/**
 * Despite its name, this factory produces DiscontinuityReporter instances, a new one on every
 * get().
 */
public final class SourceProviderFactory implements dagger.internal.Factory<DiscontinuityReporter> {
    private final javax.inject.Provider<PlayerStore> playerProvider;
    private final javax.inject.Provider<SourceProvider> loaderProvider;
    private final javax.inject.Provider<ExoPlayerAdapter> trackProvider;

    public SourceProviderFactory(javax.inject.Provider<PlayerStore> playerProvider, javax.inject.Provider<SourceProvider> loaderProvider, javax.inject.Provider<ExoPlayerAdapter> trackProvider) {
        this.playerProvider = playerProvider;
        this.loaderProvider = loaderProvider;
        this.trackProvider = trackProvider;
    }

    public static DiscontinuityReporter create(PlayerStore playerStore, SourceProvider loader, ExoPlayerAdapter trackSelection) {
        return new DiscontinuityReporter(playerStore, loader, trackSelection);
    }

    public static SourceProviderFactory create(javax.inject.Provider<PlayerStore> playerProvider, javax.inject.Provider<SourceProvider> loaderProvider, javax.inject.Provider<ExoPlayerAdapter> trackProvider) {
        return new SourceProviderFactory(playerProvider, loaderProvider, trackProvider);
    }

    @Override
    public DiscontinuityReporter get() {
        // Providers are resolved on each call, so every reporter gets whatever instances they hand
        // out at that moment.
        return create(this.playerProvider.get(), this.loaderProvider.get(), this.trackProvider.get());
    }
}
