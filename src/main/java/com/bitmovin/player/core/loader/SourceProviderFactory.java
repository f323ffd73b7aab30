package com.bitmovin.player.core.loader;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.store.PlayerStore;

/**
 * Despite its name, this factory produces DiscontinuityReporter instances, a new one on every
 * get().
 */
public final class SourceProviderFactory implements ye.b_2<DiscontinuityReporter> {
    private final qg.a_2<PlayerStore> playerProvider;
    private final qg.a_2<SourceProvider> loaderProvider;
    private final qg.a_2<ExoPlayerAdapter> trackProvider;

    public SourceProviderFactory(qg.a_2<PlayerStore> playerProvider, qg.a_2<SourceProvider> loaderProvider, qg.a_2<ExoPlayerAdapter> trackProvider) {
        this.playerProvider = playerProvider;
        this.loaderProvider = loaderProvider;
        this.trackProvider = trackProvider;
    }

    public static DiscontinuityReporter create(PlayerStore playerStore, SourceProvider loader, ExoPlayerAdapter trackSelection) {
        return new DiscontinuityReporter(playerStore, loader, trackSelection);
    }

    public static SourceProviderFactory create(qg.a_2<PlayerStore> playerProvider, qg.a_2<SourceProvider> loaderProvider, qg.a_2<ExoPlayerAdapter> trackProvider) {
        return new SourceProviderFactory(playerProvider, loaderProvider, trackProvider);
    }

    @Override
    public DiscontinuityReporter get() {
        // Providers are resolved on each call, so every reporter gets whatever instances they hand
        // out at that moment.
        return create(this.playerProvider.get(), this.loaderProvider.get(), this.trackProvider.get());
    }
}
