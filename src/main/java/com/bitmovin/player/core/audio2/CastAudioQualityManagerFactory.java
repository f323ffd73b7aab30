/*
 * Builds CastAudioQualityManager instances for dependency injection from three providers: the cast
 * messaging service, the player event emitter and the source provider. Building an instance also
 * subscribes it to cast events, because the manager's constructor attaches itself.
 */
package com.bitmovin.player.core.audio2;

import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class CastAudioQualityManagerFactory implements Factory<CastAudioQualityManager> {

    private final Provider<CastMessagingService> castMessagingServiceProvider;
    private final Provider<PlayerEventEmitter> eventEmitterProvider;
    private final Provider<SourceProvider> sourceProviderProvider;

    public CastAudioQualityManagerFactory(Provider<CastMessagingService> castMessagingServiceProvider,
                                          Provider<PlayerEventEmitter> eventEmitterProvider,
                                          Provider<SourceProvider> sourceProviderProvider) {
        this.castMessagingServiceProvider = castMessagingServiceProvider;
        this.eventEmitterProvider = eventEmitterProvider;
        this.sourceProviderProvider = sourceProviderProvider;
    }

    @Override
    public CastAudioQualityManager get() {
        // Each call resolves all three providers and returns a new, already subscribed manager.
        // Callers must dispose each manager they obtain.
        return newInstance(castMessagingServiceProvider.get(), eventEmitterProvider.get(), sourceProviderProvider.get());
    }

    /**
     * Builds directly from resolved values, in the same argument order as the manager's
     * constructor.
     */
    public static CastAudioQualityManager newInstance(
            CastMessagingService castMessagingService,
            PlayerEventEmitter eventEmitter,
            SourceProvider sourceProvider
    ) {
        return new CastAudioQualityManager(
                castMessagingService,
                eventEmitter,
                sourceProvider
        );
    }

    /**
     * Only wraps the providers. Nothing is resolved or subscribed until get is called.
     */
    public static CastAudioQualityManagerFactory create(
            Provider<CastMessagingService> castMessagingServiceProvider,
            Provider<PlayerEventEmitter> eventEmitterProvider,
            Provider<SourceProvider> sourceProviderProvider
    ) {
        return new CastAudioQualityManagerFactory(
                castMessagingServiceProvider,
                eventEmitterProvider,
                sourceProviderProvider
        );
    }
}
