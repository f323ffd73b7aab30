/*
 * Dagger factory that produces a Loader from a DeficiencyService and an ExoPlayerAdapter. Each get
 * fetches both from their providers.
 */
package com.bitmovin.player.core.sources;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.messages.DeficiencyService;

public final class LoaderFactory implements dagger.internal.Factory<Loader> {
    private final javax.inject.Provider<ExoPlayerAdapter> exoPlayerProvider;
    private final javax.inject.Provider<DeficiencyService> deficiencyProvider;

    /**
     * The constructor and create take the deficiency provider first, the reverse of the field
     * declaration order. newInstance and the Loader constructor use the same deficiency-first
     * order.
     */
    public LoaderFactory(javax.inject.Provider<DeficiencyService> deficiencyProvider, javax.inject.Provider<ExoPlayerAdapter> exoPlayerProvider) {
        this.deficiencyProvider = deficiencyProvider;
        this.exoPlayerProvider = exoPlayerProvider;
    }

    public static Loader newInstance(DeficiencyService deficiencyService, ExoPlayerAdapter exoPlayerAdapter) {
        return new Loader(deficiencyService, exoPlayerAdapter);
    }

    public static LoaderFactory create(javax.inject.Provider<DeficiencyService> deficiencyProvider, javax.inject.Provider<ExoPlayerAdapter> exoPlayerProvider) {
        return new LoaderFactory(deficiencyProvider, exoPlayerProvider);
    }

    @Override
    public Loader get() {
        // Builds a new Loader on every call; no instance is kept here.
        return newInstance(this.deficiencyProvider.get(), this.exoPlayerProvider.get());
    }
}
