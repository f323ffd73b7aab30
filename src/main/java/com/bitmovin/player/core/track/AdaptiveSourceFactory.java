package com.bitmovin.player.core.track;

import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.state.SourceStore;

import qg.a_2;
import ye.b_2;

/**
 * Builds a new DownloadQualityListener on every get call from an id, a SourceStore and a
 * SourceEventEmitter.
 */
public final class AdaptiveSourceFactory implements b_2<DownloadQualityListener> {

    /**
     * Argument order follows the DownloadQualityListener constructor. The three types differ, so a
     * swap fails to compile.
     */
    public static DownloadQualityListener newInstance(String id, SourceStore settingsProvider, SourceEventEmitter configProvider) {
        return new DownloadQualityListener(id, settingsProvider, configProvider);
    }

    private final a_2<String> idProvider;
    private final a_2<SourceEventEmitter> configProvider;
    private final a_2<SourceStore> settingsProvider;

    public AdaptiveSourceFactory(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<SourceEventEmitter> configProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.configProvider = configProvider;
    }

    public static AdaptiveSourceFactory create(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<SourceEventEmitter> configProvider) {
        return new AdaptiveSourceFactory(
            idProvider,
            settingsProvider,
            configProvider
        );
    }

    /**
     * All three sources are read anew on each call.
     */
    @Override
    public DownloadQualityListener get() {
        return newInstance(this.idProvider.get(), this.settingsProvider.get(), this.configProvider.get());
    }
}
