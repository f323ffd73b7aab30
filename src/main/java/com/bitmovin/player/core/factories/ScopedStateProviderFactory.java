/*
 * Supplies ScopedState to Dagger. The constructor and createFromProviders only store the parser
 * provider, and the static create does the building, so it can also be used without a provider.
 */
package com.bitmovin.player.core.factories;

import com.bitmovin.player.core.media.HlsManifestParser;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new ScopedState on each get(), around whatever HlsManifestParser the provider returns at that
 * call.
 */
public final class ScopedStateProviderFactory implements Factory<ScopedState> {
    private final Provider<HlsManifestParser> hlsManifestParserProvider;

    public ScopedStateProviderFactory(Provider<HlsManifestParser> providerSource) {
        this.hlsManifestParserProvider = providerSource;
    }

    public static ScopedState create(HlsManifestParser hlsParser) {
        return new ScopedState(hlsParser);
    }

    /**
     * Static counterpart of the constructor; the provider is only stored and is first queried in
     * get().
     */
    public static ScopedStateProviderFactory createFromProviders(Provider<HlsManifestParser> providerSource) {
        return new ScopedStateProviderFactory(providerSource);
    }

    @Override // dagger.internal.Factory
    public ScopedState get() {
        // Because the provider is queried on every call, each ScopedState may get a different
        // parser, depending on how the provider is bound.
        return create(this.hlsManifestParserProvider.get());
    }
}
