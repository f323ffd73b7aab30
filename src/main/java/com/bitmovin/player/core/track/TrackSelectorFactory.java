package com.bitmovin.player.core.track;

import com.bitmovin.player.core.state.SourceStore;

import qg.a_2;
import ye.b_2;

/**
 * Builds a new DefaultTrackSelectionController on every get call from an id and a SourceStore.
 */
public final class TrackSelectorFactory implements b_2<DefaultTrackSelectionController> {

    /**
     * Only the id is a String, so swapping the two arguments is a compile error.
     */
    public static DefaultTrackSelectionController newInstance(String id, SourceStore settingsProvider) {
        return new DefaultTrackSelectionController(id, settingsProvider);
    }

    private final a_2<String> idProvider;
    private final a_2<SourceStore> settingsProvider;

    public TrackSelectorFactory(a_2<String> idProvider, a_2<SourceStore> settingsProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
    }

    public static TrackSelectorFactory create(a_2<String> idProvider, a_2<SourceStore> settingsProvider) {
        return new TrackSelectorFactory(
            idProvider,
            settingsProvider
        );
    }

    /**
     * Both sources are read anew on each call.
     */
    @Override
    public DefaultTrackSelectionController get() {
        return newInstance(this.idProvider.get(), this.settingsProvider.get());
    }
}
