package com.bitmovin.player.core.loader;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.session.CastSessionListener;
import com.bitmovin.player.core.source.MediaLoaderFactory;
import com.bitmovin.player.core.store.SourceStore;
import com.bitmovin.player.core.track.TrackChangeCallback;
import com.bitmovin.player.core.track.TrackSelectionListener;

/**
 * Produces a MediaSourceStateAggregator, a new one on every get(). The factory keeps only the
 * providers.
 */
public final class ScopedSourceFactory implements ye.b_2<MediaSourceStateAggregator> {
    /**
     * Field names do not match what they carry. sessionProvider gives the SourceStore,
     * sourceProvider the ExoPlayerAdapter, eventsProvider the CastSessionListener and
     * configProvider the TrackSelectionListener.
     */
    private final qg.a_2<String> castIdProvider;
    private final qg.a_2<ScopeProvider> scopeProvider;
    private final qg.a_2<SourceStore> sessionProvider;
    private final qg.a_2<ExoPlayerAdapter> sourceProvider;
    private final qg.a_2<MediaLoaderFactory> loaderProvider;
    private final qg.a_2<TrackChangeCallback> trackProvider;
    private final qg.a_2<CastSessionListener> eventsProvider;
    private final qg.a_2<TrackSelectionListener> configProvider;

    public ScopedSourceFactory(qg.a_2<String> castIdProvider, qg.a_2<ScopeProvider> scopeProvider, qg.a_2<SourceStore> sessionProvider, qg.a_2<ExoPlayerAdapter> sourceProvider, qg.a_2<MediaLoaderFactory> loaderProvider, qg.a_2<TrackChangeCallback> trackProvider, qg.a_2<CastSessionListener> eventsProvider, qg.a_2<TrackSelectionListener> configProvider) {
        this.castIdProvider = castIdProvider;
        this.scopeProvider = scopeProvider;
        this.sessionProvider = sessionProvider;
        this.sourceProvider = sourceProvider;
        this.loaderProvider = loaderProvider;
        this.trackProvider = trackProvider;
        this.eventsProvider = eventsProvider;
        this.configProvider = configProvider;
    }

    /**
     * Arguments go straight to the aggregator's constructor in the same order.
     */
    public static MediaSourceStateAggregator create(String castId, ScopeProvider scopeProvider, SourceStore sessionStore, ExoPlayerAdapter playbackAdapter, MediaLoaderFactory loaderFactory, TrackChangeCallback trackChangeReporter, CastSessionListener castSessionListener, TrackSelectionListener trackSelectionListener) {
        return new MediaSourceStateAggregator(castId, scopeProvider, sessionStore, playbackAdapter, loaderFactory, trackChangeReporter, castSessionListener, trackSelectionListener);
    }

    public static ScopedSourceFactory create(qg.a_2<String> castIdProvider, qg.a_2<ScopeProvider> scopeProvider, qg.a_2<SourceStore> sessionProvider, qg.a_2<ExoPlayerAdapter> sourceProvider, qg.a_2<MediaLoaderFactory> loaderProvider, qg.a_2<TrackChangeCallback> trackProvider, qg.a_2<CastSessionListener> eventsProvider, qg.a_2<TrackSelectionListener> configProvider) {
        return new ScopedSourceFactory(castIdProvider, scopeProvider, sessionProvider, sourceProvider, loaderProvider, trackProvider, eventsProvider, configProvider);
    }

    @Override
    public MediaSourceStateAggregator get() {
        // Providers are resolved only here, in create's parameter order. The constructor stores
        // them untouched.
        return create(this.castIdProvider.get(), this.scopeProvider.get(), this.sessionProvider.get(), this.sourceProvider.get(), this.loaderProvider.get(), this.trackProvider.get(), this.eventsProvider.get(), this.configProvider.get());
    }
}
