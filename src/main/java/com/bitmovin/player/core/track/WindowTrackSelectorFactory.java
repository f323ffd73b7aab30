package com.bitmovin.player.core.track;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.state.PlayerStore;

import qg.a_2;
import ye.b_2;

/**
 * Builds a new WindowTrackSelector on every get call from five sources.
 */
public final class WindowTrackSelectorFactory implements b_2<WindowTrackSelector> {

    /**
     * Order must match the WindowTrackSelector constructor. The five types differ, so a swapped
     * argument is a compile error.
     */
    public static WindowTrackSelector newInstance(ScopeProvider scopeProvider, PlayerStore sourceProvider, SourceProvider codecProvider, PlayerEventEmitter bufferProvider, ExoPlayerAdapter adapterProvider) {
        return new WindowTrackSelector(scopeProvider, sourceProvider, codecProvider, bufferProvider, adapterProvider);
    }

    private final a_2<PlayerEventEmitter> bufferProvider;
    private final a_2<ExoPlayerAdapter> adapterProvider;
    private final a_2<SourceProvider> codecProvider;
    private final a_2<ScopeProvider> scopeProvider;
    private final a_2<PlayerStore> sourceProvider;

    public WindowTrackSelectorFactory(a_2<ScopeProvider> scopeProvider, a_2<PlayerStore> sourceProvider, a_2<SourceProvider> codecProvider, a_2<PlayerEventEmitter> bufferProvider, a_2<ExoPlayerAdapter> adapterProvider) {
        this.scopeProvider = scopeProvider;
        this.sourceProvider = sourceProvider;
        this.codecProvider = codecProvider;
        this.bufferProvider = bufferProvider;
        this.adapterProvider = adapterProvider;
    }

    public static WindowTrackSelectorFactory create(a_2<ScopeProvider> scopeProvider, a_2<PlayerStore> sourceProvider, a_2<SourceProvider> codecProvider, a_2<PlayerEventEmitter> bufferProvider, a_2<ExoPlayerAdapter> adapterProvider) {
        return new WindowTrackSelectorFactory(
            scopeProvider,
            sourceProvider,
            codecProvider,
            bufferProvider,
            adapterProvider
        );
    }

    /**
     * Every source is read on each call, in constructor order. Nothing is cached in the factory
     * between calls.
     */
    @Override
    public WindowTrackSelector get() {
        return newInstance(
            this.scopeProvider.get(),
            this.sourceProvider.get(),
            this.codecProvider.get(),
            this.bufferProvider.get(),
            this.adapterProvider.get()
        );
    }
}
