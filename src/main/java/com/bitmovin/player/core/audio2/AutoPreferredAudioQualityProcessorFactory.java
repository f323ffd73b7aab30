/*
 * Builds AutoPreferredAudioQualityProcessor instances for dependency injection. The instance form
 * reads a name, a SourceStore and a ScopeProvider from its three providers on each get call. The
 * static newInstance path builds a processor directly from values that are already resolved.
 */
package com.bitmovin.player.core.audio2;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.store.SourceStore;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class AutoPreferredAudioQualityProcessorFactory implements Factory<AutoPreferredAudioQualityProcessor> {

    private final Provider<String> nameProvider;
    private final Provider<SourceStore> settingsProvider;
    private final Provider<ScopeProvider> scopeProvider;

    public AutoPreferredAudioQualityProcessorFactory(Provider<String> nameProvider,
                                     Provider<SourceStore> settingsProvider,
                                     Provider<ScopeProvider> scopeProvider) {
        this.nameProvider = nameProvider;
        this.settingsProvider = settingsProvider;
        this.scopeProvider = scopeProvider;
    }

    @Override
    public AutoPreferredAudioQualityProcessor get() {
        // Each call resolves all three providers again and builds a new processor, so calls never
        // share a processor unless the providers return shared objects.
        return newInstance(nameProvider.get(), settingsProvider.get(), scopeProvider.get());
    }

    public static AutoPreferredAudioQualityProcessor newInstance(
            String name,
            SourceStore settings,
            ScopeProvider scopeProvider
    ) {
        return new AutoPreferredAudioQualityProcessor(
                name,
                settings,
                scopeProvider
        );
    }

    /**
     * Only stores the providers. None of them is resolved until get is called.
     */
    public static AutoPreferredAudioQualityProcessorFactory create(
            Provider<String> nameProvider,
            Provider<SourceStore> settingsProvider,
            Provider<ScopeProvider> scopeProvider

    ) {
        return new AutoPreferredAudioQualityProcessorFactory(
                nameProvider,
                settingsProvider,
                scopeProvider
        );
    }
}
