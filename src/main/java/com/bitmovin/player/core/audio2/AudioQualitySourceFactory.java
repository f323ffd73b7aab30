package com.bitmovin.player.core.audio2;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.store.SourceStore;

import qg.a_2;
import ye.b_2;

/**
 * Each get() builds a new AutoPreferredAudioQualityProcessor from the three providers; no instance
 * is cached or shared.
 */
public final class AudioQualitySourceFactory implements b_2<AutoPreferredAudioQualityProcessor> {

    private final a_2<String> nameProvider;
    private final a_2<SourceStore> settingsProvider;
    private final a_2<ScopeProvider> scopeProvider;

    public AudioQualitySourceFactory(a_2<String> nameProvider,
                                     a_2<SourceStore> settingsProvider,
                                     a_2<ScopeProvider> scopeProvider) {
        this.nameProvider = nameProvider;
        this.settingsProvider = settingsProvider;
        this.scopeProvider = scopeProvider;
    }

    @Override
    public AutoPreferredAudioQualityProcessor get() {
        // Providers are read on every call, so each processor gets the values they supply at that
        // moment.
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
     * Only stores the providers; none of them is read until get() is called.
     */
    public static AudioQualitySourceFactory create(
            a_2<String> nameProvider,
            a_2<SourceStore> settingsProvider,
            a_2<ScopeProvider> scopeProvider

    ) {
        return new AudioQualitySourceFactory(
                nameProvider,
                settingsProvider,
                scopeProvider
        );
    }
}
