package com.bitmovin.player.core.audio;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.EventEmitter3;
import com.bitmovin.player.core.store.SourceStore;

/**
 * A new AudioLabelingController is created on every get(); nothing is cached between calls.
 */
public final class AudioLabelingControllerFactory implements ye.b_2<AudioLabelingController> {
    private final qg.a_2<ScopeProvider> scopeProvider;
    private final qg.a_2<SourceStore> sourceProvider;
    private final qg.a_2<EventEmitter3> configProvider;

    public AudioLabelingControllerFactory(qg.a_2<ScopeProvider>  scopeProvider, qg.a_2<SourceStore>  sourceProvider, qg.a_2<EventEmitter3>  configProvider) {
        this.scopeProvider = scopeProvider;
        this.sourceProvider = sourceProvider;
        this.configProvider = configProvider;
    }

    public static AudioLabelingController newInstance(ScopeProvider scopeProvider, SourceStore sourceProvider, EventEmitter3 configProvider) {
        return new AudioLabelingController(scopeProvider, sourceProvider, configProvider);
    }

    public static AudioLabelingControllerFactory create(qg.a_2<ScopeProvider>  scopeProvider, qg.a_2<SourceStore>  sourceProvider, qg.a_2<EventEmitter3>  configProvider) {
        return new AudioLabelingControllerFactory(scopeProvider, sourceProvider, configProvider);
    }

    @Override
    public AudioLabelingController get() {
        // configProvider supplies an EventEmitter3, passed in the position the constructor expects
        // it.
        return newInstance(scopeProvider.get(), sourceProvider.get(), configProvider.get());
    }
}
