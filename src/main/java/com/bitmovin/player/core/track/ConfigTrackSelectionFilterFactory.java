package com.bitmovin.player.core.track;

import com.bitmovin.player.core.source.ConfigService;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Produces a new ConfigTrackSelectionFilter on every get call, built from the single ConfigService
 * source.
 */
public final class ConfigTrackSelectionFilterFactory implements Factory<ConfigTrackSelectionFilter> {

    public static ConfigTrackSelectionFilter newInstance(ConfigService configService) {
        return new ConfigTrackSelectionFilter(configService);
    }

    private final Provider<ConfigService> coreProvider;

    public ConfigTrackSelectionFilterFactory(Provider<ConfigService> coreProvider) {
        this.coreProvider = coreProvider;
    }

    public static ConfigTrackSelectionFilterFactory create(Provider<ConfigService> coreProvider) {
        return new ConfigTrackSelectionFilterFactory(coreProvider);
    }

    /**
     * The ConfigService is fetched on each call rather than stored at construction.
     */
    @Override
    public ConfigTrackSelectionFilter get() {
        return newInstance(this.coreProvider.get());
    }
}
