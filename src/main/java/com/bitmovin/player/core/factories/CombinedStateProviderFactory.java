/*
 * Supplies CombinedState instances to Dagger: get() pulls an HlsPlaylistState and a SessionContext
 * from the stored providers and hands them to the static create, which builds a new CombinedState
 * on each call.
 */
package com.bitmovin.player.core.factories;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CombinedStateProviderFactory implements Factory<CombinedState> {
    private final Provider<HlsPlaylistState> hlsPlaylistStateProvider;
    private final Provider<SessionContext> settingsProvider;

    public CombinedStateProviderFactory(Provider<HlsPlaylistState> hlsPlaylistStateProvider, Provider<SessionContext> settingsProvider) {
        this.hlsPlaylistStateProvider = hlsPlaylistStateProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Can be called directly when both values are already at hand, without going through
     * providers.
     */
    public static CombinedState create(HlsPlaylistState hlsPlaylistState, SessionContext sessionContext) {
        return new CombinedState(hlsPlaylistState, sessionContext);
    }

    /**
     * Static counterpart of the constructor; both providers are only stored here and are first
     * queried in get().
     */
    public static CombinedStateProviderFactory createFromProviders(Provider<HlsPlaylistState> hlsPlaylistStateProvider, Provider<SessionContext> settingsProvider) {
        return new CombinedStateProviderFactory(hlsPlaylistStateProvider, settingsProvider);
    }

    @Override // dagger.internal.Factory
    public CombinedState get() {
        // Both providers are queried on every call. hlsPlaylistStateProvider supplies the HlsPlaylistState
        // and settingsProvider the SessionContext.
        return create(this.hlsPlaylistStateProvider.get(), this.settingsProvider.get());
    }
}
