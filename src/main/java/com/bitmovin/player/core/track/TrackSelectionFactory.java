package com.bitmovin.player.core.track;

import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.audio.AudioQualityMapper;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.filter.TrackFilter;
import com.bitmovin.player.core.metrics.TrackMetricsFactory;
import com.bitmovin.player.core.state.SourceStore;

import qg.a_2;
import ye.b_2;

/**
 * Builds a new DefaultTrackSelectionHandler on every get call from seven sources.
 */
public final class TrackSelectionFactory implements b_2<DefaultTrackSelectionHandler> {

    /**
     * Argument order must follow the DefaultTrackSelectionHandler constructor. All seven types
     * differ, so the compiler rejects a swapped argument.
     */
    public static DefaultTrackSelectionHandler newInstance(String id, SourceStore trackSelectorFactory, TrackFilter trackFilter, TrackMetricsFactory trackMetricsFactory, AudioQualityMapper trackTrackerFactory, CodecPriorityTrackSelector trackSelectionFilter, ExoPlayerAdapter trackCache) {
        return new DefaultTrackSelectionHandler(id, trackSelectorFactory, trackFilter, trackMetricsFactory, trackTrackerFactory, trackSelectionFilter, trackCache);
    }

    private final a_2<CodecPriorityTrackSelector> eventDispatcherProvider;
    private final a_2<ExoPlayerAdapter> adapterProvider;
    private final a_2<TrackFilter> formatProvider;
    private final a_2<String> idProvider;
    private final a_2<SourceStore> settingsProvider;
    private final a_2<TrackMetricsFactory> filterProvider;
    private final a_2<AudioQualityMapper> cacheProvider;

    /**
     * Fields are assigned by name. Their declaration order differs from this parameter order, and
     * that difference has no effect.
     */
    public TrackSelectionFactory(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<TrackFilter> formatProvider, a_2<TrackMetricsFactory> filterProvider, a_2<AudioQualityMapper> cacheProvider, a_2<CodecPriorityTrackSelector> eventDispatcherProvider, a_2<ExoPlayerAdapter> adapterProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.formatProvider = formatProvider;
        this.filterProvider = filterProvider;
        this.cacheProvider = cacheProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.adapterProvider = adapterProvider;
    }

    public static TrackSelectionFactory create(a_2<String> idProvider, a_2<SourceStore> settingsProvider, a_2<TrackFilter> formatProvider, a_2<TrackMetricsFactory> filterProvider, a_2<AudioQualityMapper> cacheProvider, a_2<CodecPriorityTrackSelector> eventDispatcherProvider, a_2<ExoPlayerAdapter> adapterProvider) {
        return new TrackSelectionFactory(
            idProvider,
            settingsProvider,
            formatProvider,
            filterProvider,
            cacheProvider,
            eventDispatcherProvider,
            adapterProvider
        );
    }

    /**
     * Each source is queried on every call, in constructor order, so a new handler never reuses
     * values held by this factory.
     */
    @Override
    public DefaultTrackSelectionHandler get() {
        return newInstance(
            this.idProvider.get(),
            this.settingsProvider.get(),
            this.formatProvider.get(),
            this.filterProvider.get(),
            this.cacheProvider.get(),
            this.eventDispatcherProvider.get(),
            this.adapterProvider.get()
        );
    }
}
