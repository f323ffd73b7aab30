/*
 * Dagger factory that builds a MediaSourceStateAggregator. Eight providers are stored at
 * construction. get() resolves every one of them and passes the values positionally to the static
 * create, which invokes the aggregator constructor. Each get() therefore returns a new aggregator
 * bound to the dependency values current at that call, and whether those values are shared between
 * aggregators depends on how each provider is scoped.
 */
package com.bitmovin.player.core.loader;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.buffer.BufferUpdateService;
import com.bitmovin.player.core.source.SourceStateListener;
import com.bitmovin.player.core.store.SourceStore;
import com.bitmovin.player.core.track.TrackChangeCallback;
import com.bitmovin.player.core.track.TrackSelectionListener;

public final class ScopedSourceFactory implements dagger.internal.Factory<MediaSourceStateAggregator> {
    /**
     * Field names do not match what they carry. sessionProvider gives the SourceStore,
     * sourceProvider the ExoPlayerAdapter and
     * configProvider the TrackSelectionListener.
     */
    private final javax.inject.Provider<String> castIdProvider;
    /**
     * The ScopeProvider value is handed to the aggregator as is; this factory creates no scope
     * itself.
     */
    private final javax.inject.Provider<ScopeProvider> scopeProvider;
    private final javax.inject.Provider<SourceStore> sessionProvider;
    private final javax.inject.Provider<ExoPlayerAdapter> sourceProvider;
    /**
     * Supplies the SourceStateListener, passed fifth to create.
     */
    private final javax.inject.Provider<SourceStateListener> sourceStateListenerProvider;
    /**
     * Supplies the TrackChangeCallback that create receives under the name trackChangeReporter.
     */
    private final javax.inject.Provider<TrackChangeCallback> trackProvider;
    /**
     * The BufferUpdateService is passed through unchanged as the seventh argument.
     */
    private final javax.inject.Provider<BufferUpdateService> bufferUpdateServiceProvider;
    private final javax.inject.Provider<TrackSelectionListener> configProvider;

    /**
     * Stores the providers without calling get on any of them, so building the factory triggers no
     * dependency creation.
     */
    public ScopedSourceFactory(javax.inject.Provider<String> castIdProvider, javax.inject.Provider<ScopeProvider> scopeProvider, javax.inject.Provider<SourceStore> sessionProvider, javax.inject.Provider<ExoPlayerAdapter> sourceProvider, javax.inject.Provider<SourceStateListener> sourceStateListenerProvider, javax.inject.Provider<TrackChangeCallback> trackProvider, javax.inject.Provider<BufferUpdateService> bufferUpdateServiceProvider, javax.inject.Provider<TrackSelectionListener> configProvider) {
        this.castIdProvider = castIdProvider;
        this.scopeProvider = scopeProvider;
        this.sessionProvider = sessionProvider;
        this.sourceProvider = sourceProvider;
        this.sourceStateListenerProvider = sourceStateListenerProvider;
        this.trackProvider = trackProvider;
        this.bufferUpdateServiceProvider = bufferUpdateServiceProvider;
        this.configProvider = configProvider;
    }

    /**
     * Creates the aggregator from values that are already resolved. The first String argument is
     * the source id, even though get() feeds it from the field named castIdProvider. The argument
     * order must stay aligned with the MediaSourceStateAggregator constructor.
     */
    public static MediaSourceStateAggregator create(String sourceId, ScopeProvider scopeProvider, SourceStore sessionStore, ExoPlayerAdapter playbackAdapter, SourceStateListener sourceStateListener, TrackChangeCallback trackChangeReporter, BufferUpdateService bufferUpdateService, TrackSelectionListener trackSelectionListener) {
        return new MediaSourceStateAggregator(sourceId, scopeProvider, sessionStore, playbackAdapter, sourceStateListener, trackChangeReporter, bufferUpdateService, trackSelectionListener);
    }

    /**
     * Static counterpart of the constructor that takes the same eight providers in the same order.
     */
    public static ScopedSourceFactory create(javax.inject.Provider<String> castIdProvider, javax.inject.Provider<ScopeProvider> scopeProvider, javax.inject.Provider<SourceStore> sessionProvider, javax.inject.Provider<ExoPlayerAdapter> sourceProvider, javax.inject.Provider<SourceStateListener> sourceStateListenerProvider, javax.inject.Provider<TrackChangeCallback> trackProvider, javax.inject.Provider<BufferUpdateService> bufferUpdateServiceProvider, javax.inject.Provider<TrackSelectionListener> configProvider) {
        return new ScopedSourceFactory(castIdProvider, scopeProvider, sessionProvider, sourceProvider, sourceStateListenerProvider, trackProvider, bufferUpdateServiceProvider, configProvider);
    }

    @Override
    public MediaSourceStateAggregator get() {
        // Each provider's get() runs on every call, in field order. An exception from any provider
        // stops creation before the aggregator exists.
        return create(this.castIdProvider.get(), this.scopeProvider.get(), this.sessionProvider.get(), this.sourceProvider.get(), this.sourceStateListenerProvider.get(), this.trackProvider.get(), this.bufferUpdateServiceProvider.get(), this.configProvider.get());
    }
}
