/*
 * Lets a dependency graph build DefaultTrackSelectionHandler objects. The constructor or create
 * stores seven Providers, and get reads one value from each and hands them to newInstance, which
 * calls the handler's constructor. newInstance also works without providers: TrackHandler.attach
 * calls it inside a lazy block, so there one handler is built per attached source, on its first
 * onTrackChanged. Besides the seven final Provider fields, the factory holds no state.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.audio.AudioQualityMapper;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.video.VideoQualityTranslator;
import com.bitmovin.player.core.subtitle2.SubtitleTrackTranslator;
import com.bitmovin.player.core.store.SourceStore;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Builds a new DefaultTrackSelectionHandler on every get call from seven sources.
 */
public final class DefaultTrackSelectionHandlerFactory implements Factory<DefaultTrackSelectionHandler> {

    /**
     * Argument order must follow the DefaultTrackSelectionHandler constructor. All seven types
     * differ, so the compiler rejects a swapped argument.
     */
    public static DefaultTrackSelectionHandler newInstance(String sourceId, SourceStore sourceStore, VideoQualityTranslator videoQualityTranslator, SubtitleTrackTranslator subtitleTrackTranslator, AudioQualityMapper audioTrackTranslator, CodecPriorityTrackSelector trackSelector, ExoPlayerAdapter exoPlayer) {
        // No handler is cached, so each call gives a distinct object, and two handlers share a
        // collaborator only if the caller passes the same one.
        return new DefaultTrackSelectionHandler(sourceId, sourceStore, videoQualityTranslator, subtitleTrackTranslator, audioTrackTranslator, trackSelector, exoPlayer);
    }

    /**
     * eventDispatcherProvider supplies the sixth argument, trackSelector, and adapterProvider
     * supplies the seventh, exoPlayer.
     */
    private final Provider<CodecPriorityTrackSelector> eventDispatcherProvider;
    private final Provider<ExoPlayerAdapter> adapterProvider;
    private final Provider<VideoQualityTranslator> videoQualityTranslatorProvider;
    /**
     * idProvider gives sourceId and settingsProvider gives sourceStore, the first two arguments.
     */
    private final Provider<String> idProvider;
    private final Provider<SourceStore> settingsProvider;
    private final Provider<SubtitleTrackTranslator> subtitleTrackTranslatorProvider;
    /**
     * Feeds the fifth argument, audioTrackTranslator, whose type is AudioQualityMapper.
     */
    private final Provider<AudioQualityMapper> audioQualityMapperProvider;

    /**
     * Fields are assigned by name. Their declaration order differs from this parameter order, and
     * that difference has no effect.
     */
    public DefaultTrackSelectionHandlerFactory(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<VideoQualityTranslator> videoQualityTranslatorProvider, Provider<SubtitleTrackTranslator> subtitleTrackTranslatorProvider, Provider<AudioQualityMapper> audioQualityMapperProvider, Provider<CodecPriorityTrackSelector> eventDispatcherProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        this.idProvider = idProvider;
        this.settingsProvider = settingsProvider;
        this.videoQualityTranslatorProvider = videoQualityTranslatorProvider;
        this.subtitleTrackTranslatorProvider = subtitleTrackTranslatorProvider;
        this.audioQualityMapperProvider = audioQualityMapperProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.adapterProvider = adapterProvider;
    }

    /**
     * Uses the constructor's parameter order, so passing two providers of different types in
     * swapped positions fails to compile here as well.
     */
    public static DefaultTrackSelectionHandlerFactory create(Provider<String> idProvider, Provider<SourceStore> settingsProvider, Provider<VideoQualityTranslator> videoQualityTranslatorProvider, Provider<SubtitleTrackTranslator> subtitleTrackTranslatorProvider, Provider<AudioQualityMapper> audioQualityMapperProvider, Provider<CodecPriorityTrackSelector> eventDispatcherProvider, Provider<ExoPlayerAdapter> adapterProvider) {
        return new DefaultTrackSelectionHandlerFactory(
            idProvider,
            settingsProvider,
            videoQualityTranslatorProvider,
            subtitleTrackTranslatorProvider,
            audioQualityMapperProvider,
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
        // Java evaluates these arguments left to right, so if one Provider throws, the later ones
        // are not read and no handler is built.
        return newInstance(
            this.idProvider.get(),
            this.settingsProvider.get(),
            this.videoQualityTranslatorProvider.get(),
            this.subtitleTrackTranslatorProvider.get(),
            this.audioQualityMapperProvider.get(),
            this.eventDispatcherProvider.get(),
            this.adapterProvider.get()
        );
    }
}
