/*
 * Lets Dagger build AvailableAudioProcessor objects: create or the constructor only stores three
 * providers, and get resolves them and hands the values to newInstance, the single call of the
 * processor's constructor, which direct callers may also use.
 */
package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.store.SourceStore;

/**
 * Produces AvailableAudioProcessor instances, a new one on every get().
 */
public final class AvailableAudioProcessorFactory implements dagger.internal.Factory<AvailableAudioProcessor> {
    private final javax.inject.Provider<ScopeProvider> scopeProvider;
    /**
     * Supplies the SourceStore passed as the processor's second argument.
     */
    private final javax.inject.Provider<SourceStore> sourceProvider;
    /**
     * Supplies the SourceEventEmitter passed as the processor's third argument.
     */
    private final javax.inject.Provider<SourceEventEmitter> configProvider;

    public AvailableAudioProcessorFactory(javax.inject.Provider<ScopeProvider>  scopeProvider, javax.inject.Provider<SourceStore>  sourceProvider, javax.inject.Provider<SourceEventEmitter>  configProvider) {
        this.scopeProvider = scopeProvider;
        this.sourceProvider = sourceProvider;
        this.configProvider = configProvider;
    }

    /**
     * Takes plain values, so callers holding them need no providers; nothing is checked before the
     * constructor runs.
     */
    public static AvailableAudioProcessor newInstance(ScopeProvider scopeProvider, SourceStore store, SourceEventEmitter eventEmitter) {
        return new AvailableAudioProcessor(scopeProvider, store, eventEmitter);
    }

    /**
     * Same as calling the constructor; the providers stay unread until get.
     */
    public static AvailableAudioProcessorFactory create(javax.inject.Provider<ScopeProvider>  scopeProvider, javax.inject.Provider<SourceStore>  sourceProvider, javax.inject.Provider<SourceEventEmitter>  configProvider) {
        return new AvailableAudioProcessorFactory(scopeProvider, sourceProvider, configProvider);
    }

    @Override
    public AvailableAudioProcessor get() {
        // Dependencies are pulled at call time in the order scope, source store, event emitter,
        // matching the constructor.
        return newInstance(scopeProvider.get(), sourceProvider.get(), configProvider.get());
    }
}
