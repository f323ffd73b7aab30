package com.bitmovin.player.core.loader;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.buffer.BufferUpdateService;
import com.bitmovin.player.core.source.SourceStateListener;
import com.bitmovin.player.core.store.SourceStore;
import com.bitmovin.player.core.track.TrackChangeCallback;
import com.bitmovin.player.core.track.TrackSelectionListener;

/**
 * Produces a MediaSourceStateAggregator, a new one on every get(). The factory keeps only the
 * providers.
 */
public final class ScopedSourceFactory implements dagger.internal.Factory<MediaSourceStateAggregator> {
    /**
     * Field names do not match what they carry. sessionProvider gives the SourceStore,
     * sourceProvider the ExoPlayerAdapter, eventsProvider the BufferUpdateService and
     * configProvider the TrackSelectionListener.
     */
    private final javax.inject.Provider<String> castIdProvider;
    private final javax.inject.Provider<ScopeProvider> scopeProvider;
    private final javax.inject.Provider<SourceStore> sessionProvider;
    private final javax.inject.Provider<ExoPlayerAdapter> sourceProvider;
    private final javax.inject.Provider<SourceStateListener> loaderProvider;
    private final javax.inject.Provider<TrackChangeCallback> trackProvider;
    private final javax.inject.Provider<BufferUpdateService> eventsProvider;
    private final javax.inject.Provider<TrackSelectionListener> configProvider;

    public ScopedSourceFactory(javax.inject.Provider<String> castIdProvider, javax.inject.Provider<ScopeProvider> scopeProvider, javax.inject.Provider<SourceStore> sessionProvider, javax.inject.Provider<ExoPlayerAdapter> sourceProvider, javax.inject.Provider<SourceStateListener> loaderProvider, javax.inject.Provider<TrackChangeCallback> trackProvider, javax.inject.Provider<BufferUpdateService> eventsProvider, javax.inject.Provider<TrackSelectionListener> configProvider) {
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
    public static MediaSourceStateAggregator create(String castId, ScopeProvider scopeProvider, SourceStore sessionStore, ExoPlayerAdapter playbackAdapter, SourceStateListener loaderFactory, TrackChangeCallback trackChangeReporter, BufferUpdateService castSessionListener, TrackSelectionListener trackSelectionListener) {
        return new MediaSourceStateAggregator(castId, scopeProvider, sessionStore, playbackAdapter, loaderFactory, trackChangeReporter, castSessionListener, trackSelectionListener);
    }

    public static ScopedSourceFactory create(javax.inject.Provider<String> castIdProvider, javax.inject.Provider<ScopeProvider> scopeProvider, javax.inject.Provider<SourceStore> sessionProvider, javax.inject.Provider<ExoPlayerAdapter> sourceProvider, javax.inject.Provider<SourceStateListener> loaderProvider, javax.inject.Provider<TrackChangeCallback> trackProvider, javax.inject.Provider<BufferUpdateService> eventsProvider, javax.inject.Provider<TrackSelectionListener> configProvider) {
        return new ScopedSourceFactory(castIdProvider, scopeProvider, sessionProvider, sourceProvider, loaderProvider, trackProvider, eventsProvider, configProvider);
    }

    @Override
    public MediaSourceStateAggregator get() {
        // Providers are resolved only here, in create's parameter order. The constructor stores
        // them untouched.
        return create(this.castIdProvider.get(), this.scopeProvider.get(), this.sessionProvider.get(), this.sourceProvider.get(), this.loaderProvider.get(), this.trackProvider.get(), this.eventsProvider.get(), this.configProvider.get());
    }
}
