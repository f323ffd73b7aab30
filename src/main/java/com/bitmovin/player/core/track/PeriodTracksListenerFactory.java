/*
 * Creates PeriodTracksListener objects for Dagger from four providers: an id, a SourceStore, a
 * TrackChangeCallback and an ExoPlayerAdapter. get() resolves them in that order and passes them
 * to newInstance(), which calls the constructor, so each listener is built with both the player
 * adapter and the callback it is given.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.store.SourceStore;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class PeriodTracksListenerFactory implements Factory<PeriodTracksListener> {

    /**
     * Argument order id, store, callback, adapter follows the constructor; the adapter comes last
     * even though its field is declared second.
     */
    public static PeriodTracksListener newInstance(String id, SourceStore sourceStore, TrackChangeCallback trackChangeCallback, ExoPlayerAdapter adapter) {
        return new PeriodTracksListener(id, sourceStore, trackChangeCallback, adapter);
    }

    private final Provider<String> idProvider;
    private final Provider<ExoPlayerAdapter> adapterProvider;
    /**
     * Supplies the SourceStore despite its name.
     */
    private final Provider<SourceStore> settingsProvider;
    private final Provider<TrackChangeCallback> trackChangeCallbackProvider;

    public PeriodTracksListenerFactory(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<TrackChangeCallback> trackChangeCallbackProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.trackChangeCallbackProvider = trackChangeCallbackProvider;
        this.adapterProvider = adapterProvider;
    }

    public static PeriodTracksListenerFactory create(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<TrackChangeCallback> trackChangeCallbackProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        return new PeriodTracksListenerFactory(
            idProvider,
            settingsProvider,
            trackChangeCallbackProvider,
            adapterProvider
        );
    }

    @Override
    public PeriodTracksListener get() {
        // All four providers are queried on each call, so each listener gets whatever instances
        // their bindings hand out.
        return newInstance(
            this.idProvider.get(),
            this.settingsProvider.get(),
            this.trackChangeCallbackProvider.get(),
            this.adapterProvider.get()
        );
    }
}
