package com.bitmovin.player.core.audio;

import com.bitmovin.player.core.audio2.AudioQualityProvider;
import com.bitmovin.player.core.messages.DeficiencyService;
import com.bitmovin.player.core.source.SourceProvider;

/**
 * The String from nameProvider is passed on as the mapper's streamUrl, and trackProvider supplies
 * the DeficiencyService, so the field names do not describe these roles.
 */
public final class AudioTrackMapperFactory implements ye.b_2<DefaultAudioTrackMapper> {
    private final qg.a_2<String> nameProvider;
    private final qg.a_2<SourceProvider> sourceProvider;
    private final qg.a_2<AudioQualityProvider> qualityMapperProvider;
    private final qg.a_2<DeficiencyService> trackProvider;
    private final qg.a_2<TrackFormatMapper> formatMapperProvider;

    public AudioTrackMapperFactory(qg.a_2<String>  nameProvider, qg.a_2<SourceProvider>  sourceProvider, qg.a_2<AudioQualityProvider>  qualityMapperProvider, qg.a_2<DeficiencyService>  trackProvider, qg.a_2<TrackFormatMapper>  formatMapperProvider) {
        this.nameProvider = nameProvider;
        this.sourceProvider = sourceProvider;
        this.qualityMapperProvider = qualityMapperProvider;
        this.trackProvider = trackProvider;
        this.formatMapperProvider = formatMapperProvider;
    }

    public static DefaultAudioTrackMapper newInstance(String streamUrl, SourceProvider sourceProvider, AudioQualityProvider qualityMapperProvider, DeficiencyService trackProvider, TrackFormatMapper formatMapperProvider) {
        return new DefaultAudioTrackMapper(streamUrl, sourceProvider, qualityMapperProvider, trackProvider, formatMapperProvider);
    }

    public static AudioTrackMapperFactory create(qg.a_2<String>  nameProvider, qg.a_2<SourceProvider>  sourceProvider, qg.a_2<AudioQualityProvider>  qualityMapperProvider, qg.a_2<DeficiencyService>  trackProvider, qg.a_2<TrackFormatMapper>  formatMapperProvider) {
        return new AudioTrackMapperFactory(nameProvider, sourceProvider, qualityMapperProvider, trackProvider, formatMapperProvider);
    }

    @Override
    public DefaultAudioTrackMapper get() {
        // Keep the argument positions in line with newInstance: a swap between providers of the
        // same type would still compile.
        return newInstance(nameProvider.get(), sourceProvider.get(), qualityMapperProvider.get(), trackProvider.get(), formatMapperProvider.get());
    }
}
