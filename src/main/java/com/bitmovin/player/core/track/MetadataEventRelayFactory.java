/*
 * Lets a dependency graph build MetadataEventRelay objects, a type from the metadata package. The
 * constructor or create stores five Providers in final fields. get reads one value from each and
 * passes them through newInstance to the relay's constructor, which gives a new relay on every
 * call.
 */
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
        // Needs no providers, so code that already holds the five values can build a relay
        // directly.
        return new MetadataEventRelay(scopeProvider, store, sourceProvider, eventEmitter, exoPlayer);
    }

    /**
     * playerEventEmitterProvider feeds the fourth argument, eventEmitter, and adapterProvider
     * feeds the fifth, exoPlayer.
     */
    private final Provider<PlayerEventEmitter> playerEventEmitterProvider;
    private final Provider<ExoPlayerAdapter> adapterProvider;
    private final Provider<SourceProvider> sourceProviderProvider;
    /**
     * This is a Provider of ScopeProvider: its get yields the ScopeProvider passed first to the
     * relay, not a scope itself.
     */
    private final Provider<ScopeProvider> scopeProvider;
    private final Provider<PlayerStore> playerStoreProvider;

    public MetadataEventRelayFactory(Provider<ScopeProvider> scopeProvider, Provider<PlayerStore> playerStoreProvider, Provider<SourceProvider> sourceProviderProvider, Provider<PlayerEventEmitter> playerEventEmitterProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        this.scopeProvider = scopeProvider;
        this.playerStoreProvider = playerStoreProvider;
        this.sourceProviderProvider = sourceProviderProvider;
        this.playerEventEmitterProvider = playerEventEmitterProvider;
        this.adapterProvider = adapterProvider;
    }

    /**
     * Uses the same parameter order as the constructor, which it simply calls.
     */
    public static MetadataEventRelayFactory create(Provider<ScopeProvider> scopeProvider, Provider<PlayerStore> playerStoreProvider, Provider<SourceProvider> sourceProviderProvider, Provider<PlayerEventEmitter> playerEventEmitterProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        return new MetadataEventRelayFactory(
            scopeProvider,
            playerStoreProvider,
            sourceProviderProvider,
            playerEventEmitterProvider,
            adapterProvider
        );
    }

    /**
     * Every source is read on each call, in constructor order. Nothing is cached in the factory
     * between calls.
     */
    @Override
    public MetadataEventRelay get() {
        // Java evaluates these arguments left to right, so a Provider that throws stops the call
        // before the later providers are read and before any relay exists.
        return newInstance(
            this.scopeProvider.get(),
            this.playerStoreProvider.get(),
            this.sourceProviderProvider.get(),
            this.playerEventEmitterProvider.get(),
            this.adapterProvider.get()
        );
    }
}
