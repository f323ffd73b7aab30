package com.bitmovin.player.core.track;

import com.bitmovin.player.core.audio.TrackFormatMapper;
import com.bitmovin.player.core.state.SourceStore;

import qg.a_2;
import ye.b_2;

/**
 * Builds a new AudioSelectionUpdater on every get call.
 */
public final class QualityTrackerFactory implements b_2<AudioSelectionUpdater> {

    /**
     * Argument order follows the AudioSelectionUpdater constructor: id, store, format mapper. The
     * three types differ, so a swap fails to compile.
     */
    public static AudioSelectionUpdater newInstance(String id, SourceStore impressionFactory, TrackFormatMapper audioTrackMapper) {
        return new AudioSelectionUpdater(id, impressionFactory, audioTrackMapper);
    }

    private final a_2<String> idProvider;
    private final a_2<TrackFormatMapper> metricsProvider;
    private final a_2<SourceStore> settingsProvider;

    public QualityTrackerFactory(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<TrackFormatMapper> metricsProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.metricsProvider = metricsProvider;
    }

    public static QualityTrackerFactory create(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<TrackFormatMapper> metricsProvider) {
        return new QualityTrackerFactory(
            idProvider,
            settingsProvider,
            metricsProvider
        );
    }

    /**
     * All three sources are read on every call. Argument order follows the constructor and create,
     * not the field declarations.
     */
    @Override
    public AudioSelectionUpdater get() {
        return newInstance(
            this.idProvider.get(),
            this.settingsProvider.get(),
            this.metricsProvider.get()
        );
    }
}
