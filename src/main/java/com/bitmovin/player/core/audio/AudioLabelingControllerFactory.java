/*
 * Dagger factory that builds an AvailableAudioProcessor from a ScopeProvider, a SourceStore and a
 * SourceEventEmitter. It holds one provider per dependency, and get() asks each provider once and
 * hands the three values to newInstance, which calls the constructor in that order. create() is a
 * static alias for the constructor.
 */
package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.store.SourceStore;

/**
 * A new AvailableAudioProcessor is created on every get(); nothing is cached between calls.
 */
public final class AudioLabelingControllerFactory implements dagger.internal.Factory<AvailableAudioProcessor> {
    private final javax.inject.Provider<ScopeProvider> scopeProvider;
    /**
     * Supplies the SourceStore that becomes the processor's second constructor argument.
     */
    private final javax.inject.Provider<SourceStore> sourceProvider;
    private final javax.inject.Provider<SourceEventEmitter> configProvider;

    public AudioLabelingControllerFactory(javax.inject.Provider<ScopeProvider>  scopeProvider, javax.inject.Provider<SourceStore>  sourceProvider, javax.inject.Provider<SourceEventEmitter>  configProvider) {
        this.scopeProvider = scopeProvider;
        this.sourceProvider = sourceProvider;
        this.configProvider = configProvider;
    }

    /**
     * Builds a processor directly from dependencies that are already resolved, without going
     * through providers.
     */
    public static AvailableAudioProcessor newInstance(ScopeProvider scopeProvider, SourceStore store, SourceEventEmitter eventEmitter) {
        return new AvailableAudioProcessor(scopeProvider, store, eventEmitter);
    }

    public static AudioLabelingControllerFactory create(javax.inject.Provider<ScopeProvider>  scopeProvider, javax.inject.Provider<SourceStore>  sourceProvider, javax.inject.Provider<SourceEventEmitter>  configProvider) {
        return new AudioLabelingControllerFactory(scopeProvider, sourceProvider, configProvider);
    }

    @Override
    public AvailableAudioProcessor get() {
        // configProvider supplies an SourceEventEmitter, passed in the position the constructor expects
        // it.
        return newInstance(scopeProvider.get(), sourceProvider.get(), configProvider.get());
    }
}
