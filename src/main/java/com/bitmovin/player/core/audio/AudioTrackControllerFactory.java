package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.EventEmitter3;
import com.bitmovin.player.core.store.SourceStore;

/**
 * Produces AvailableAudioProcessor instances, a new one on every get(), despite the factory's
 * name.
 */
public final class AudioTrackControllerFactory implements ye.b_2<AvailableAudioProcessor> {
    private final qg.a_2<ScopeProvider> scopeProvider;
    private final qg.a_2<SourceStore> sourceProvider;
    private final qg.a_2<EventEmitter3> configProvider;

    public AudioTrackControllerFactory(qg.a_2<ScopeProvider>  scopeProvider, qg.a_2<SourceStore>  sourceProvider, qg.a_2<EventEmitter3>  configProvider) {
        this.scopeProvider = scopeProvider;
        this.sourceProvider = sourceProvider;
        this.configProvider = configProvider;
    }

    public static AvailableAudioProcessor newInstance(ScopeProvider scopeProvider, SourceStore sourceProvider, EventEmitter3 configProvider) {
        return new AvailableAudioProcessor(scopeProvider, sourceProvider, configProvider);
    }

    public static AudioTrackControllerFactory create(qg.a_2<ScopeProvider>  scopeProvider, qg.a_2<SourceStore>  sourceProvider, qg.a_2<EventEmitter3>  configProvider) {
        return new AudioTrackControllerFactory(scopeProvider, sourceProvider, configProvider);
    }

    @Override
    public AvailableAudioProcessor get() {
        // Dependencies are pulled at call time in the order scope, source store, event emitter,
        // matching the constructor.
        return newInstance(scopeProvider.get(), sourceProvider.get(), configProvider.get());
    }
}
