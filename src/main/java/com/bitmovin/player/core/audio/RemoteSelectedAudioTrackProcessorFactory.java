/*
 * Lets Dagger build RemoteSelectedAudioTrackProcessor objects: create or the constructor only
 * stores providers of the scope provider, the player store and the cast messaging service, and
 * each get resolves them and passes the values to newInstance, the one call of the processor's
 * constructor, so any provider failure surfaces at get and not when the factory is made.
 */
package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.store.PlayerStore;

/**
 * Builds a new RemoteSelectedAudioTrackProcessor on every get(), wired to the scope, the player
 * store and the cast messaging service.
 */
public final class RemoteSelectedAudioTrackProcessorFactory implements dagger.internal.Factory<RemoteSelectedAudioTrackProcessor> {
    /**
     * Supplies the ScopeProvider; it is read again on every get.
     */
    private final javax.inject.Provider<ScopeProvider> scopeProvider;
    private final javax.inject.Provider<PlayerStore> playerStoreProvider;
    /**
     * Its get is first called by this factory's get, not at construction.
     */
    private final javax.inject.Provider<CastMessagingService> castMessagingServiceProvider;

    public RemoteSelectedAudioTrackProcessorFactory(javax.inject.Provider<ScopeProvider>  scopeProvider, javax.inject.Provider<PlayerStore>  playerStoreProvider, javax.inject.Provider<CastMessagingService>  castMessagingServiceProvider) {
        this.scopeProvider = scopeProvider;
        this.playerStoreProvider = playerStoreProvider;
        this.castMessagingServiceProvider = castMessagingServiceProvider;
    }

    /**
     * For callers already holding all three values; no provider is involved.
     */
    public static RemoteSelectedAudioTrackProcessor newInstance(ScopeProvider scopeProvider, PlayerStore playerStore, CastMessagingService castMessagingService) {
        return new RemoteSelectedAudioTrackProcessor(scopeProvider, playerStore, castMessagingService);
    }

    public static RemoteSelectedAudioTrackProcessorFactory create(javax.inject.Provider<ScopeProvider>  scopeProvider, javax.inject.Provider<PlayerStore>  playerStoreProvider, javax.inject.Provider<CastMessagingService>  castMessagingServiceProvider) {
        return new RemoteSelectedAudioTrackProcessorFactory(scopeProvider, playerStoreProvider, castMessagingServiceProvider);
    }

    @Override
    public RemoteSelectedAudioTrackProcessor get() {
        // All three providers are resolved at call time, left to right, in the constructor's
        // parameter order.
        return newInstance(scopeProvider.get(), playerStoreProvider.get(), castMessagingServiceProvider.get());
    }
}
