/*
 * Produces AudioSelectionUpdater objects for Dagger: create() stores three providers, and each
 * get() reads the id, SourceStore and TrackFormatMapper from them and hands them to newInstance(),
 * which calls the constructor.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.core.audio.TrackFormatMapper;
import com.bitmovin.player.core.store.SourceStore;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class AudioSelectionUpdaterFactory implements Factory<AudioSelectionUpdater> {

    /**
     * Argument order id, store, mapper follows the constructor, not the order the provider fields
     * are declared in.
     */
    public static AudioSelectionUpdater newInstance(String id, SourceStore store, TrackFormatMapper trackFormatMapper) {
        return new AudioSelectionUpdater(id, store, trackFormatMapper);
    }

    private final Provider<String> idProvider;
    private final Provider<TrackFormatMapper> trackFormatMapperProvider;
    /**
     * Named settingsProvider, but it supplies the SourceStore passed as the store argument.
     */
    private final Provider<SourceStore> settingsProvider;

    public AudioSelectionUpdaterFactory(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<TrackFormatMapper> trackFormatMapperProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.trackFormatMapperProvider = trackFormatMapperProvider;
    }

    public static AudioSelectionUpdaterFactory create(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<TrackFormatMapper> trackFormatMapperProvider) {
        return new AudioSelectionUpdaterFactory(
            idProvider,
            settingsProvider,
            trackFormatMapperProvider
        );
    }

    @Override
    public AudioSelectionUpdater get() {
        // Values are pulled from each provider again on every call.
        return newInstance(
            this.idProvider.get(),
            this.settingsProvider.get(),
            this.trackFormatMapperProvider.get()
        );
    }
}
