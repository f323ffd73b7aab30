package com.bitmovin.player.core.sources;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.messages.DeficiencyService;

/**
 * Each get() builds a new Loader; neither dependency is cached.
 */
public final class LoaderFactory implements ye.b_2<Loader> {
    private final qg.a_2<ExoPlayerAdapter> extractorProvider;
    private final qg.a_2<DeficiencyService> loaderProvider;

    /**
     * The DeficiencyService provider comes first, which is the reverse of field declaration order.
     */
    public LoaderFactory(qg.a_2<DeficiencyService> loaderProvider, qg.a_2<ExoPlayerAdapter> extractorProvider) {
        this.loaderProvider = loaderProvider;
        this.extractorProvider = extractorProvider;
    }

    public static Loader newInstance(DeficiencyService deficiencyService, ExoPlayerAdapter exoPlayerAdapter) {
        return new Loader(deficiencyService, exoPlayerAdapter);
    }

    public static LoaderFactory create(qg.a_2<DeficiencyService> loaderProvider, qg.a_2<ExoPlayerAdapter> extractorProvider) {
        return new LoaderFactory(loaderProvider, extractorProvider);
    }

    @Override
    public Loader get() {
        // Order matches the Loader constructor: DeficiencyService, then ExoPlayerAdapter.
        return newInstance(this.loaderProvider.get(), this.extractorProvider.get());
    }
}
