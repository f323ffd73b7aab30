package com.bitmovin.player.core.audio2;

import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.event.EventEmitter2;

import qg.a_2;
import ye.b_2;

/**
 * Each get() creates a new CastAudioQualityManager, which subscribes to cast events in its
 * constructor, so each one must be disposed separately.
 */
public final class CastAudioQualityManagerFactory implements b_2<CastAudioQualityManager> {

    private final a_2<CastMessagingService> castMessagingServiceProvider;
    private final a_2<EventEmitter2> eventEmitterProvider;
    private final a_2<SourceProvider> sourceProviderProvider;

    public CastAudioQualityManagerFactory(a_2<CastMessagingService> castMessagingServiceProvider,
                                          a_2<EventEmitter2> eventEmitterProvider,
                                          a_2<SourceProvider> sourceProviderProvider) {
        this.castMessagingServiceProvider = castMessagingServiceProvider;
        this.eventEmitterProvider = eventEmitterProvider;
        this.sourceProviderProvider = sourceProviderProvider;
    }

    @Override
    public CastAudioQualityManager get() {
        // Providers are read on every call, not when this factory is built.
        return newInstance(castMessagingServiceProvider.get(), eventEmitterProvider.get(), sourceProviderProvider.get());
    }

    public static CastAudioQualityManager newInstance(
            CastMessagingService castMessagingService,
            EventEmitter2 eventEmitter,
            SourceProvider sourceProvider
    ) {
        return new CastAudioQualityManager(
                castMessagingService,
                eventEmitter,
                sourceProvider
        );
    }

    /**
     * Only stores the providers; none is read until get() is called.
     */
    public static CastAudioQualityManagerFactory create(
            a_2<CastMessagingService> castMessagingServiceProvider,
            a_2<EventEmitter2> eventEmitterProvider,
            a_2<SourceProvider> sourceProviderProvider
    ) {
        return new CastAudioQualityManagerFactory(
                castMessagingServiceProvider,
                eventEmitterProvider,
                sourceProviderProvider
        );
    }
}
