package com.bitmovin.player.core.drm2;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.EventEmitter3;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.store.SourceStore;

/**
 * Provider that builds a new DefaultDrmService on every get(); nothing is cached here.
 */
public final class SessionFactory implements ye.b_2<DefaultDrmService> {
    private final qg.a_2<ScopeProvider> scopeProvider;
    private final qg.a_2<SourceStore> sourceStore;
    private final qg.a_2<String> sourceId;
    private final qg.a_2<EventEmitter3> eventEmitter;
    private final qg.a_2<ExoPlayerAdapter> exoPlayer;

    /**
     * Parameter order (sourceId first) differs from field order; callers and newInstance must pass
     * providers in this order.
     */
    public SessionFactory(qg.a_2<String> sourceId, qg.a_2<ScopeProvider> scopeProvider, qg.a_2<SourceStore> sourceStore, qg.a_2<EventEmitter3> eventEmitter, qg.a_2<ExoPlayerAdapter> exoPlayer) {
        this.sourceId = sourceId;
        this.scopeProvider = scopeProvider;
        this.sourceStore = sourceStore;
        this.eventEmitter = eventEmitter;
        this.exoPlayer = exoPlayer;
    }

    public static SessionFactory newInstance(qg.a_2<String> sourceId, qg.a_2<ScopeProvider> scopeProvider, qg.a_2<SourceStore> sourceStore, qg.a_2<EventEmitter3> eventEmitter, qg.a_2<ExoPlayerAdapter> exoPlayer) {
        return new SessionFactory(sourceId, scopeProvider, sourceStore, eventEmitter, exoPlayer);
    }

    /**
     * Takes already resolved values, so get() and direct callers share one construction path.
     */
    public static DefaultDrmService newInstance(String str, ScopeProvider scopeProvider, SourceStore sourceStore, EventEmitter3 eventEmitter, ExoPlayerAdapter exoPlayerAdapter) {
        return new DefaultDrmService(str, scopeProvider, sourceStore, eventEmitter, exoPlayerAdapter);
    }

    @Override
    public DefaultDrmService get() {
        // Every provider is resolved on each call, so the service gets whatever the providers
        // return at that moment.
        return newInstance(this.sourceId.get(), this.scopeProvider.get(), this.sourceStore.get(), this.eventEmitter.get(), this.exoPlayer.get());
    }
}
