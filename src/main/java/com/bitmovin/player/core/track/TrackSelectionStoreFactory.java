package com.bitmovin.player.core.track;

import com.bitmovin.player.core.source.ConfigService;

import qg.a_2;
import ye.b_2;

/**
 * Produces a new ConfigTrackSelectionFilter on every get call, built from the single ConfigService
 * source.
 */
public final class TrackSelectionStoreFactory implements b_2<ConfigTrackSelectionFilter> {

    public static ConfigTrackSelectionFilter newInstance(ConfigService coreProvider) {
        return new ConfigTrackSelectionFilter(coreProvider);
    }

    private final a_2<ConfigService> coreProvider;

    public TrackSelectionStoreFactory(a_2<ConfigService> coreProvider) {
        this.coreProvider = coreProvider;
    }

    public static TrackSelectionStoreFactory create(a_2<ConfigService> coreProvider) {
        return new TrackSelectionStoreFactory(coreProvider);
    }

    /**
     * The ConfigService is fetched on each call rather than stored at construction.
     */
    @Override
    public ConfigTrackSelectionFilter get() {
        return newInstance(this.coreProvider.get());
    }
}
