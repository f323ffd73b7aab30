package com.bitmovin.player.core.track;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.metadata.MetadataEventRelay;
import com.bitmovin.player.core.store.PlayerStore;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Builds a new MetadataEventRelay on every get call from five sources.
 */
public final class MetadataEventRelayFactory implements Factory<MetadataEventRelay> {

    /**
     * Order must match the MetadataEventRelay constructor. The five types differ, so a swapped
     * argument is a compile error.
     */
    public static MetadataEventRelay newInstance(ScopeProvider scopeProvider, PlayerStore store, SourceProvider sourceProvider, PlayerEventEmitter eventEmitter, ExoPlayerAdapter exoPlayer) {
        return new MetadataEventRelay(scopeProvider, store, sourceProvider, eventEmitter, exoPlayer);
    }

    private final Provider<PlayerEventEmitter> bufferProvider;
    private final Provider<ExoPlayerAdapter> adapterProvider;
    private final Provider<SourceProvider> codecProvider;
    private final Provider<ScopeProvider> scopeProvider;
    private final Provider<PlayerStore> sourceProvider;

    public MetadataEventRelayFactory(Provider<ScopeProvider> scopeProvider, Provider<PlayerStore> sourceProvider, Provider<SourceProvider> codecProvider, Provider<PlayerEventEmitter> bufferProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        this.scopeProvider = scopeProvider;
        this.sourceProvider = sourceProvider;
        this.codecProvider = codecProvider;
        this.bufferProvider = bufferProvider;
        this.adapterProvider = adapterProvider;
    }

    public static MetadataEventRelayFactory create(Provider<ScopeProvider> scopeProvider, Provider<PlayerStore> sourceProvider, Provider<SourceProvider> codecProvider, Provider<PlayerEventEmitter> bufferProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        return new MetadataEventRelayFactory(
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
    public MetadataEventRelay get() {
        return newInstance(
            this.scopeProvider.get(),
            this.sourceProvider.get(),
            this.codecProvider.get(),
            this.bufferProvider.get(),
            this.adapterProvider.get()
        );
    }
}
