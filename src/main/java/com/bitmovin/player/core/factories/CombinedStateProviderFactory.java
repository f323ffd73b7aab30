package com.bitmovin.player.core.factories;

import factory.ValueFactory;
import provider.ProviderSource;

/**
 * Builds a fresh CombinedState on each get() and caches nothing.
 */
public final class CombinedStateProviderFactory implements ValueFactory<CombinedState> {
    private final ProviderSource<HlsPlaylistState> handleProvider;
    private final ProviderSource<SessionContext> settingsProvider;

    public CombinedStateProviderFactory(ProviderSource<HlsPlaylistState> handleProvider, ProviderSource<SessionContext> settingsProvider) {
        this.handleProvider = handleProvider;
        this.settingsProvider = settingsProvider;
    }

    public static CombinedState create(HlsPlaylistState hlsPlaylistState, SessionContext sessionContext) {
        return new CombinedState(hlsPlaylistState, sessionContext);
    }

    public static CombinedStateProviderFactory createFromProviders(ProviderSource<HlsPlaylistState> handleProvider, ProviderSource<SessionContext> settingsProvider) {
        return new CombinedStateProviderFactory(handleProvider, settingsProvider);
    }

    @Override // factory.ValueFactory
    public CombinedState get() {
        // Both providers are queried on every call. handleProvider supplies the HlsPlaylistState
        // and settingsProvider the SessionContext.
        return create(this.handleProvider.get(), this.settingsProvider.get());
    }
}
