package com.bitmovin.player.core.audio2;

import android.os.Handler;

import com.bitmovin.media3.exoplayer.trackselection.s_2;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.event.EventEmitter2;

import qg.a_2;
import ye.b_2;

/**
 * Each get() constructs a new DefaultAudioQualityManager, which attaches itself in its own
 * constructor, so every instance needs its own dispose.
 */
public final class DefaultAudioQualityManagerFactory implements b_2<DefaultAudioQualityManager> {

    private final a_2<EventEmitter2> eventEmitterProvider;
    private final a_2<SourceProvider> sourceProviderProvider;
    private final a_2<ConfigService> configServiceProvider;
    private final a_2<ExoPlayerAdapter> exoPlayerAdapterProvider;
    private final a_2<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider;
    private final a_2<s_2.b_2> trackSelectorHolderProvider;
    private final a_2<Handler> handlerProvider;

    public DefaultAudioQualityManagerFactory(a_2<EventEmitter2> eventEmitterProvider,
                                             a_2<SourceProvider> sourceProviderProvider,
                                             a_2<ConfigService> configServiceProvider,
                                             a_2<ExoPlayerAdapter> exoPlayerAdapterProvider,
                                             a_2<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider,
                                             a_2<s_2.b_2> trackSelectorHolderProvider,
                                             a_2<Handler> handlerProvider) {
        // Providers are only stored here; none is read until get() is called.
        this.eventEmitterProvider = eventEmitterProvider;
        this.sourceProviderProvider = sourceProviderProvider;
        this.configServiceProvider = configServiceProvider;
        this.exoPlayerAdapterProvider = exoPlayerAdapterProvider;
        this.codecPriorityTrackSelectorProvider = codecPriorityTrackSelectorProvider;
        this.trackSelectorHolderProvider = trackSelectorHolderProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public DefaultAudioQualityManager get() {
        // All seven providers are read on every call, so each manager receives whatever they
        // supply at that moment.
        return newInstance(eventEmitterProvider.get(), sourceProviderProvider.get(), configServiceProvider.get(), exoPlayerAdapterProvider.get(), codecPriorityTrackSelectorProvider.get(), trackSelectorHolderProvider.get(), handlerProvider.get());
    }

    /**
     * Builds a manager directly from ready instances, bypassing the providers; arguments go to the
     * constructor in the same order.
     */
    public static DefaultAudioQualityManager newInstance(EventEmitter2 eventEmitter,
                                                         SourceProvider sourceProvider,
                                                         ConfigService configService,
                                                         ExoPlayerAdapter exoPlayerAdapter,
                                                         CodecPriorityTrackSelector codecPriorityTrackSelector,
                                                         s_2.b_2 trackSelectorHolder,
                                                         Handler handler
    ) {
        return new DefaultAudioQualityManager(
                eventEmitter,
                sourceProvider,
                configService,
                exoPlayerAdapter,
                codecPriorityTrackSelector,
                trackSelectorHolder,
                handler
        );
    }

    /**
     * Static creator mirroring the constructor; it stores the providers without reading them.
     */
    public static DefaultAudioQualityManagerFactory create(
            a_2<EventEmitter2> eventEmitterProvider,
            a_2<SourceProvider> sourceProviderProvider,
            a_2<ConfigService> configServiceProvider,
            a_2<ExoPlayerAdapter> exoPlayerAdapterProvider,
            a_2<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider,
            a_2<s_2.b_2> trackSelectorHolderProvider,
            a_2<Handler> handlerProvider
    ) {
        return new DefaultAudioQualityManagerFactory(
                eventEmitterProvider,
                sourceProviderProvider,
                configServiceProvider,
                exoPlayerAdapterProvider,
                codecPriorityTrackSelectorProvider,
                trackSelectorHolderProvider,
                handlerProvider
        );
    }
}
