/*
 * Dagger factory that creates a DiscontinuityReporter from a PlayerStore, a SourceProvider and an
 * ExoPlayerAdapter. get() resolves the three providers and delegates to the static create, so each
 * call returns a new reporter.
 */
package com.bitmovin.player.core.loader;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.store.PlayerStore;

public final class SourceProviderFactory implements dagger.internal.Factory<DiscontinuityReporter> {
    private final javax.inject.Provider<PlayerStore> storeProvider;
    private final javax.inject.Provider<SourceProvider> sourcesProvider;
    /**
     * This provider yields the ExoPlayerAdapter, which create receives as exoPlayer.
     */
    private final javax.inject.Provider<ExoPlayerAdapter> trackProvider;

    public SourceProviderFactory(javax.inject.Provider<PlayerStore> storeProvider, javax.inject.Provider<SourceProvider> sourcesProvider, javax.inject.Provider<ExoPlayerAdapter> trackProvider) {
        this.storeProvider = storeProvider;
        this.sourcesProvider = sourcesProvider;
        this.trackProvider = trackProvider;
    }

    /**
     * Construction path for values that are already resolved; the argument order is store,
     * sources, player adapter.
     */
    public static DiscontinuityReporter create(PlayerStore playerStore, SourceProvider sourceProvider, ExoPlayerAdapter exoPlayer) {
        return new DiscontinuityReporter(playerStore, sourceProvider, exoPlayer);
    }

    public static SourceProviderFactory create(javax.inject.Provider<PlayerStore> storeProvider, javax.inject.Provider<SourceProvider> sourcesProvider, javax.inject.Provider<ExoPlayerAdapter> trackProvider) {
        return new SourceProviderFactory(storeProvider, sourcesProvider, trackProvider);
    }

    @Override
    public DiscontinuityReporter get() {
        // Providers are resolved in argument order, starting with the store.
        return create(this.storeProvider.get(), this.sourcesProvider.get(), this.trackProvider.get());
    }
}
