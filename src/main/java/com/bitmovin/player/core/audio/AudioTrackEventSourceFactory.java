package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.store.SourceStore;

/**
 * Builds a new PreferredAudioProcessor per get(); configProvider holds the
 * CodecPriorityTrackSelector, not a configuration object.
 */
public final class AudioTrackEventSourceFactory implements ye.b_2<PreferredAudioProcessor> {
    private final qg.a_2<SourceStore> sourceProvider;
    private final qg.a_2<CodecPriorityTrackSelector> configProvider;
    private final qg.a_2<ScopeProvider> scopeProvider;

    public AudioTrackEventSourceFactory(qg.a_2<SourceStore>  sourceProvider, qg.a_2<CodecPriorityTrackSelector>  configProvider, qg.a_2<ScopeProvider>  scopeProvider) {
        this.sourceProvider = sourceProvider;
        this.configProvider = configProvider;
        this.scopeProvider = scopeProvider;
    }

    public static PreferredAudioProcessor newInstance(SourceStore sourceProvider, CodecPriorityTrackSelector configProvider, ScopeProvider scopeProvider) {
        return new PreferredAudioProcessor(sourceProvider, configProvider, scopeProvider);
    }

    public static AudioTrackEventSourceFactory create(qg.a_2<SourceStore>  sourceProvider, qg.a_2<CodecPriorityTrackSelector>  configProvider, qg.a_2<ScopeProvider>  scopeProvider) {
        return new AudioTrackEventSourceFactory(sourceProvider, configProvider, scopeProvider);
    }

    @Override
    public PreferredAudioProcessor get() {
        // Argument order follows PreferredAudioProcessor's constructor: source store, track
        // selector, scope.
        return newInstance(sourceProvider.get(), configProvider.get(), scopeProvider.get());
    }
}
