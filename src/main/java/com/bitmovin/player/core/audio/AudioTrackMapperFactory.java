/*
 * Dagger factory for DefaultAudioTrackMapper, which wires in five dependencies: a String, a
 * SourceProvider, an AudioQualityProvider, a DeficiencyService and a TrackFormatMapper. Each get()
 * reads every provider once and passes the values, in field order, to newInstance, which
 * constructs a new mapper. Nothing is cached here, so any sharing of dependencies depends on how
 * the providers are scoped.
 */
package com.bitmovin.player.core.audio;

import com.bitmovin.player.core.audio2.AudioQualityProvider;
import com.bitmovin.player.core.messages.DeficiencyService;
import com.bitmovin.player.core.source.SourceProvider;

public final class AudioTrackMapperFactory implements dagger.internal.Factory<DefaultAudioTrackMapper> {
    /**
     * Supplies the String that the mapper receives as its streamUrl argument.
     */
    private final javax.inject.Provider<String> nameProvider;
    private final javax.inject.Provider<SourceProvider> sourceProvider;
    private final javax.inject.Provider<AudioQualityProvider> qualityMapperProvider;
    /**
     * Supplies the DeficiencyService passed as the mapper's fourth constructor argument.
     */
    private final javax.inject.Provider<DeficiencyService> trackProvider;
    private final javax.inject.Provider<TrackFormatMapper> formatMapperProvider;

    public AudioTrackMapperFactory(javax.inject.Provider<String>  nameProvider, javax.inject.Provider<SourceProvider>  sourceProvider, javax.inject.Provider<AudioQualityProvider>  qualityMapperProvider, javax.inject.Provider<DeficiencyService>  trackProvider, javax.inject.Provider<TrackFormatMapper>  formatMapperProvider) {
        this.nameProvider = nameProvider;
        this.sourceProvider = sourceProvider;
        this.qualityMapperProvider = qualityMapperProvider;
        this.trackProvider = trackProvider;
        this.formatMapperProvider = formatMapperProvider;
    }

    /**
     * Passes the arguments straight through, in the order the constructor declares them.
     */
    public static DefaultAudioTrackMapper newInstance(String streamUrl, SourceProvider sourceProvider, AudioQualityProvider qualityMapperProvider, DeficiencyService trackProvider, TrackFormatMapper formatMapperProvider) {
        return new DefaultAudioTrackMapper(streamUrl, sourceProvider, qualityMapperProvider, trackProvider, formatMapperProvider);
    }

    /**
     * Static alias for the constructor, taking the providers in the same order.
     */
    public static AudioTrackMapperFactory create(javax.inject.Provider<String>  nameProvider, javax.inject.Provider<SourceProvider>  sourceProvider, javax.inject.Provider<AudioQualityProvider>  qualityMapperProvider, javax.inject.Provider<DeficiencyService>  trackProvider, javax.inject.Provider<TrackFormatMapper>  formatMapperProvider) {
        return new AudioTrackMapperFactory(nameProvider, sourceProvider, qualityMapperProvider, trackProvider, formatMapperProvider);
    }

    @Override
    public DefaultAudioTrackMapper get() {
        return newInstance(nameProvider.get(), sourceProvider.get(), qualityMapperProvider.get(), trackProvider.get(), formatMapperProvider.get());
    }
}
