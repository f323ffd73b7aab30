package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.store.PlayerStore;

/**
 * Builds a new RemoteSelectedAudioTrackProcessor on every get(), wired to the scope, the player
 * store and the cast messaging service.
 */
public final class AudioSourceScopeFactory implements ye.b_2<RemoteSelectedAudioTrackProcessor> {
    private final qg.a_2<ScopeProvider> scopeProvider;
    private final qg.a_2<PlayerStore> playerStoreProvider;
    private final qg.a_2<CastMessagingService> castMessagingServiceProvider;

    public AudioSourceScopeFactory(qg.a_2<ScopeProvider>  scopeProvider, qg.a_2<PlayerStore>  playerStoreProvider, qg.a_2<CastMessagingService>  castMessagingServiceProvider) {
        this.scopeProvider = scopeProvider;
        this.playerStoreProvider = playerStoreProvider;
        this.castMessagingServiceProvider = castMessagingServiceProvider;
    }

    public static RemoteSelectedAudioTrackProcessor newInstance(ScopeProvider scopeProvider, PlayerStore playerStore, CastMessagingService castMessagingService) {
        return new RemoteSelectedAudioTrackProcessor(scopeProvider, playerStore, castMessagingService);
    }

    public static AudioSourceScopeFactory create(qg.a_2<ScopeProvider>  scopeProvider, qg.a_2<PlayerStore>  playerStoreProvider, qg.a_2<CastMessagingService>  castMessagingServiceProvider) {
        return new AudioSourceScopeFactory(scopeProvider, playerStoreProvider, castMessagingServiceProvider);
    }

    @Override
    public RemoteSelectedAudioTrackProcessor get() {
        // All three providers are resolved at call time, left to right, in the constructor's
        // parameter order.
        return newInstance(scopeProvider.get(), playerStoreProvider.get(), castMessagingServiceProvider.get());
    }
}
