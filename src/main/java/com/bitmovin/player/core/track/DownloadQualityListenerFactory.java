/*
 * Creates DownloadQualityListener objects for Dagger: the factory keeps providers for an id, a
 * SourceStore and a SourceEventEmitter, and get() resolves all three and passes them to
 * newInstance(), which calls the constructor.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.store.SourceStore;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class DownloadQualityListenerFactory implements Factory<DownloadQualityListener> {

    public static DownloadQualityListener newInstance(String id, SourceStore store, SourceEventEmitter eventEmitter) {
        return new DownloadQualityListener(id, store, eventEmitter);
    }

    private final Provider<String> idProvider;
    /**
     * Named configProvider, but it supplies the SourceEventEmitter used as the eventEmitter
     * argument.
     */
    private final Provider<SourceEventEmitter> configProvider;
    /**
     * Supplies the SourceStore despite its name.
     */
    private final Provider<SourceStore> settingsProvider;

    /**
     * Parameters come in the order id, store, emitter, the same order get() passes to
     * newInstance().
     */
    public DownloadQualityListenerFactory(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<SourceEventEmitter> configProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.configProvider = configProvider;
    }

    public static DownloadQualityListenerFactory create(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<SourceEventEmitter> configProvider) {
        return new DownloadQualityListenerFactory(
            idProvider,
            settingsProvider,
            configProvider
        );
    }

    @Override
    public DownloadQualityListener get() {
        return newInstance(this.idProvider.get(), this.settingsProvider.get(), this.configProvider.get());
    }
}
