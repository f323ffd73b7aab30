package com.bitmovin.player.core.track;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.state.SourceStore;

import qg.a_2;
import ye.b_2;

/**
 * Produces a new PeriodTracksListener on every get call. The factory itself keeps only the four
 * sources.
 */
public final class MediaSourceLoaderFactory implements b_2<PeriodTracksListener> {

    /**
     * Argument order matches the PeriodTracksListener constructor: id, store, callback, adapter.
     * The four types differ, so a swap fails to compile.
     */
    public static PeriodTracksListener newInstance(String id, SourceStore sourceStore, TrackChangeCallback trackChangeCallback, ExoPlayerAdapter adapter) {
        return new PeriodTracksListener(id, sourceStore, trackChangeCallback, adapter);
    }

    private final a_2<String> idProvider;
    private final a_2<ExoPlayerAdapter> adapterProvider;
    private final a_2<SourceStore> settingsProvider;
    private final a_2<TrackChangeCallback> selectorProvider;

    /**
     * Constructor and create share one parameter order. get passes the values in that same order
     * to newInstance.
     */
    public MediaSourceLoaderFactory(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<TrackChangeCallback> selectorProvider, a_2<ExoPlayerAdapter> adapterProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.selectorProvider = selectorProvider;
        this.adapterProvider = adapterProvider;
    }

    public static MediaSourceLoaderFactory create(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<TrackChangeCallback> selectorProvider, a_2<ExoPlayerAdapter> adapterProvider) {
        return new MediaSourceLoaderFactory(
            idProvider,
            settingsProvider,
            selectorProvider,
            adapterProvider
        );
    }

    @Override
    public PeriodTracksListener get() {
        return newInstance(
            this.idProvider.get(),
            this.settingsProvider.get(),
            this.selectorProvider.get(),
            this.adapterProvider.get()
        );
    }
}
