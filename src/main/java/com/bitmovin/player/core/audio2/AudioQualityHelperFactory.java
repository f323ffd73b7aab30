package com.bitmovin.player.core.audio2;

import com.bitmovin.player.core.messages.DeficiencyService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.track.TrackSelectionPredicate;

import qg.a_2;
import ye.b_2;

/**
 * Each get() builds a new SourceAudioQualityProvider; no instance is shared between calls.
 */
public final class AudioQualityHelperFactory implements b_2<SourceAudioQualityProvider> {

    /**
     * This String is handed over as the mediaFormatFilter argument, the first of the four.
     */
    private final a_2<String> mediaFormatFilterProvider;
    private final a_2<SourceProvider> sourceProviderProvider;
    private final a_2<TrackSelectionPredicate> trackSelectionPredicateProvider;
    private final a_2<DeficiencyService> deficiencyServiceProvider;

    public AudioQualityHelperFactory(a_2<String> mediaFormatFilterProvider,
                                     a_2<SourceProvider> sourceProviderProvider,
                                     a_2<TrackSelectionPredicate> trackSelectionPredicateProvider,
                                     a_2<DeficiencyService> deficiencyServiceProvider) {
        this.mediaFormatFilterProvider = mediaFormatFilterProvider;
        this.sourceProviderProvider = sourceProviderProvider;
        this.trackSelectionPredicateProvider = trackSelectionPredicateProvider;
        this.deficiencyServiceProvider = deficiencyServiceProvider;
    }

    @Override
    public SourceAudioQualityProvider get() {
        // All four providers are read on every call, so each instance gets the values current at
        // that moment.
        return newInstance(mediaFormatFilterProvider.get(), sourceProviderProvider.get(), trackSelectionPredicateProvider.get(), deficiencyServiceProvider.get());
    }

    public static SourceAudioQualityProvider newInstance(String mediaFormatFilter, SourceProvider sourceProvider, TrackSelectionPredicate trackSelectionPredicate, DeficiencyService deficiencyService) {
        return new SourceAudioQualityProvider(mediaFormatFilter, sourceProvider, trackSelectionPredicate, deficiencyService);
    }

    /**
     * Only stores the providers; none is read until get() is called.
     */
    public static AudioQualityHelperFactory create(a_2<String> mediaFormatFilterProvider,
                                                   a_2<SourceProvider> sourceProviderProvider,
                                                   a_2<TrackSelectionPredicate> trackSelectionPredicateProvider,
                                                   a_2<DeficiencyService> deficiencyServiceProvider) {
        return new AudioQualityHelperFactory(mediaFormatFilterProvider, sourceProviderProvider, trackSelectionPredicateProvider, deficiencyServiceProvider);
    }
}
