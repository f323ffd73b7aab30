/*
 * Lets Dagger build PreferredAudioProcessor objects: create or the constructor only stores
 * providers of the source store, the codec-priority track selector and the scope provider, and
 * each get resolves all three and hands them to newInstance, the one call of the processor's
 * constructor.
 */
package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.store.SourceStore;

/**
 * Builds a new PreferredAudioProcessor per get().
 */
public final class PreferredAudioProcessorFactory implements dagger.internal.Factory<PreferredAudioProcessor> {
    /**
     * Supplies the SourceStore, the processor's first argument.
     */
    private final javax.inject.Provider<SourceStore> sourceProvider;
    /**
     * Each get asks it again; a provider that returns a new selector per call, such as
     * CodecPriorityTrackSelectorFactory, gives each processor its own.
     */
    private final javax.inject.Provider<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider;
    private final javax.inject.Provider<ScopeProvider> scopeProvider;

    public PreferredAudioProcessorFactory(javax.inject.Provider<SourceStore>  sourceProvider, javax.inject.Provider<CodecPriorityTrackSelector>  codecPriorityTrackSelectorProvider, javax.inject.Provider<ScopeProvider>  scopeProvider) {
        this.sourceProvider = sourceProvider;
        this.codecPriorityTrackSelectorProvider = codecPriorityTrackSelectorProvider;
        this.scopeProvider = scopeProvider;
    }

    /**
     * For callers that already hold all three values.
     */
    public static PreferredAudioProcessor newInstance(SourceStore store, CodecPriorityTrackSelector trackSelector, ScopeProvider scopeProvider) {
        return new PreferredAudioProcessor(store, trackSelector, scopeProvider);
    }

    /**
     * Builds the factory without reading any provider.
     */
    public static PreferredAudioProcessorFactory create(javax.inject.Provider<SourceStore>  sourceProvider, javax.inject.Provider<CodecPriorityTrackSelector>  codecPriorityTrackSelectorProvider, javax.inject.Provider<ScopeProvider>  scopeProvider) {
        return new PreferredAudioProcessorFactory(sourceProvider, codecPriorityTrackSelectorProvider, scopeProvider);
    }

    @Override
    public PreferredAudioProcessor get() {
        // Argument order follows PreferredAudioProcessor's constructor: source store, track
        // selector, scope.
        return newInstance(sourceProvider.get(), codecPriorityTrackSelectorProvider.get(), scopeProvider.get());
    }
}
