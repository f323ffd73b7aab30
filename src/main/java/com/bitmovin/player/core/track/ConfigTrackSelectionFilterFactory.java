/*
 * Builds a ConfigTrackSelectionFilter for Dagger from a single ConfigService provider, which get()
 * queries each time before calling newInstance().
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.core.source.ConfigService;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class ConfigTrackSelectionFilterFactory implements Factory<ConfigTrackSelectionFilter> {

    /**
     * Takes an already resolved ConfigService directly, with no provider involved.
     */
    public static ConfigTrackSelectionFilter newInstance(ConfigService configService) {
        return new ConfigTrackSelectionFilter(configService);
    }

    private final Provider<ConfigService> configServiceProvider;

    public ConfigTrackSelectionFilterFactory(Provider<ConfigService> configServiceProvider) {
        this.configServiceProvider = configServiceProvider;
    }

    public static ConfigTrackSelectionFilterFactory create(Provider<ConfigService> configServiceProvider) {
        return new ConfigTrackSelectionFilterFactory(configServiceProvider);
    }

    @Override
    public ConfigTrackSelectionFilter get() {
        // Each call creates a new filter; which ConfigService instance it receives depends on the
        // provider's binding.
        return newInstance(this.configServiceProvider.get());
    }
}
