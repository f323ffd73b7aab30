/*
 * Builds SourceAudioQualityProvider instances for dependency injection from four providers: a
 * media format filter string, the source provider, a track selection predicate and a deficiency
 * service. get resolves every provider on each call and hands the values to newInstance, which
 * calls the constructor in the same order.
 */
package com.bitmovin.player.core.audio2;

import com.bitmovin.player.core.messages.DeficiencyService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.track.TrackSelectionPredicate;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class SourceAudioQualityProviderFactory implements Factory<SourceAudioQualityProvider> {

    private final Provider<String> mediaFormatFilterProvider;
    private final Provider<SourceProvider> sourceProviderProvider;
    private final Provider<TrackSelectionPredicate> trackSelectionPredicateProvider;
    private final Provider<DeficiencyService> deficiencyServiceProvider;

    public SourceAudioQualityProviderFactory(Provider<String> mediaFormatFilterProvider,
                                     Provider<SourceProvider> sourceProviderProvider,
                                     Provider<TrackSelectionPredicate> trackSelectionPredicateProvider,
                                     Provider<DeficiencyService> deficiencyServiceProvider) {
        this.mediaFormatFilterProvider = mediaFormatFilterProvider;
        this.sourceProviderProvider = sourceProviderProvider;
        this.trackSelectionPredicateProvider = trackSelectionPredicateProvider;
        this.deficiencyServiceProvider = deficiencyServiceProvider;
    }

    @Override
    public SourceAudioQualityProvider get() {
        // Each call resolves all four providers and returns a new provider object. Nothing is
        // cached between calls.
        return newInstance(mediaFormatFilterProvider.get(), sourceProviderProvider.get(), trackSelectionPredicateProvider.get(), deficiencyServiceProvider.get());
    }

    /**
     * Builds directly from resolved values. The argument order must match the constructor, because
     * it takes four positional parameters.
     */
    public static SourceAudioQualityProvider newInstance(String mediaFormatFilter, SourceProvider sourceProvider, TrackSelectionPredicate trackSelectionPredicate, DeficiencyService deficiencyService) {
        return new SourceAudioQualityProvider(mediaFormatFilter, sourceProvider, trackSelectionPredicate, deficiencyService);
    }

    /**
     * Only wraps the four providers. None of them is resolved until get is called.
     */
    public static SourceAudioQualityProviderFactory create(Provider<String> mediaFormatFilterProvider,
                                                   Provider<SourceProvider> sourceProviderProvider,
                                                   Provider<TrackSelectionPredicate> trackSelectionPredicateProvider,
                                                   Provider<DeficiencyService> deficiencyServiceProvider) {
        return new SourceAudioQualityProviderFactory(mediaFormatFilterProvider, sourceProviderProvider, trackSelectionPredicateProvider, deficiencyServiceProvider);
    }
}
