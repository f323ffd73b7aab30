/*
 * Dagger factory for DefaultDrmService, built from a source id plus the scope provider,
 * SourceStore, SourceEventEmitter and ExoPlayerAdapter. get() reads all five providers and passes
 * their values through the static newInstance(String, ...) overload to the DefaultDrmService
 * constructor. Each call therefore creates a separate service tied to whatever source id the
 * String provider returns at that moment.
 */
package com.bitmovin.player.core.drm2;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.store.SourceStore;

public final class SessionFactory implements dagger.internal.Factory<DefaultDrmService> {
    private final javax.inject.Provider<ScopeProvider> scopeProvider;
    private final javax.inject.Provider<SourceStore> sourceStore;
    /**
     * Provider of the id of the source the created service belongs to; it is read again on each
     * get().
     */
    private final javax.inject.Provider<String> sourceId;
    private final javax.inject.Provider<SourceEventEmitter> eventEmitter;
    private final javax.inject.Provider<ExoPlayerAdapter> exoPlayer;

    public SessionFactory(javax.inject.Provider<String> sourceId, javax.inject.Provider<ScopeProvider> scopeProvider, javax.inject.Provider<SourceStore> sourceStore, javax.inject.Provider<SourceEventEmitter> eventEmitter, javax.inject.Provider<ExoPlayerAdapter> exoPlayer) {
        this.sourceId = sourceId;
        this.scopeProvider = scopeProvider;
        this.sourceStore = sourceStore;
        this.eventEmitter = eventEmitter;
        this.exoPlayer = exoPlayer;
    }

    public static SessionFactory newInstance(javax.inject.Provider<String> sourceId, javax.inject.Provider<ScopeProvider> scopeProvider, javax.inject.Provider<SourceStore> sourceStore, javax.inject.Provider<SourceEventEmitter> eventEmitter, javax.inject.Provider<ExoPlayerAdapter> exoPlayer) {
        return new SessionFactory(sourceId, scopeProvider, sourceStore, eventEmitter, exoPlayer);
    }

    /**
     * The argument order matches the DefaultDrmService constructor: the source id comes first and
     * the adapter last.
     */
    public static DefaultDrmService newInstance(String sourceId, ScopeProvider scopeProvider, SourceStore sourceStore, SourceEventEmitter eventEmitter, ExoPlayerAdapter exoPlayerAdapter) {
        return new DefaultDrmService(sourceId, scopeProvider, sourceStore, eventEmitter, exoPlayerAdapter);
    }

    @Override
    public DefaultDrmService get() {
        return newInstance(this.sourceId.get(), this.scopeProvider.get(), this.sourceStore.get(), this.eventEmitter.get(), this.exoPlayer.get());
    }
}
