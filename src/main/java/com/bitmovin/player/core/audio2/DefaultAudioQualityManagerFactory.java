/*
 * Builds DefaultAudioQualityManager instances for dependency injection from seven providers. These
 * supply the event emitter, source provider, config service, player adapter, codec priority
 * selector, track selection factory and handler. get resolves every provider and passes the
 * values, in the constructor's order, through newInstance. Building an instance also attaches the
 * manager, because its constructor calls attach.
 */
package com.bitmovin.player.core.audio2;

import android.os.Handler;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class DefaultAudioQualityManagerFactory implements Factory<DefaultAudioQualityManager> {

    /**
     * One provider per constructor argument, stored in constructor order. The providers are
     * resolved only when get is called.
     */
    private final Provider<PlayerEventEmitter> eventEmitterProvider;
    private final Provider<SourceProvider> sourceProviderProvider;
    private final Provider<ConfigService> configServiceProvider;
    private final Provider<ExoPlayerAdapter> exoPlayerAdapterProvider;
    private final Provider<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider;
    private final Provider<ExoTrackSelection.Factory> trackSelectionFactoryProvider;
    private final Provider<Handler> handlerProvider;

    public DefaultAudioQualityManagerFactory(Provider<PlayerEventEmitter> eventEmitterProvider,
                                             Provider<SourceProvider> sourceProviderProvider,
                                             Provider<ConfigService> configServiceProvider,
                                             Provider<ExoPlayerAdapter> exoPlayerAdapterProvider,
                                             Provider<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider,
                                             Provider<ExoTrackSelection.Factory> trackSelectionFactoryProvider,
                                             Provider<Handler> handlerProvider) {
        this.eventEmitterProvider = eventEmitterProvider;
        this.sourceProviderProvider = sourceProviderProvider;
        this.configServiceProvider = configServiceProvider;
        this.exoPlayerAdapterProvider = exoPlayerAdapterProvider;
        this.codecPriorityTrackSelectorProvider = codecPriorityTrackSelectorProvider;
        this.trackSelectionFactoryProvider = trackSelectionFactoryProvider;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public DefaultAudioQualityManager get() {
        // Each call resolves all seven providers and returns a new, already attached manager. The
        // argument order must match newInstance, because two of the parameters share no type check
        // beyond their provider types.
        return newInstance(eventEmitterProvider.get(), sourceProviderProvider.get(), configServiceProvider.get(), exoPlayerAdapterProvider.get(), codecPriorityTrackSelectorProvider.get(), trackSelectionFactoryProvider.get(), handlerProvider.get());
    }

    /**
     * Builds directly from resolved values. The parameter order matches the manager's constructor
     * one to one.
     */
    public static DefaultAudioQualityManager newInstance(PlayerEventEmitter eventEmitter,
                                                         SourceProvider sourceProvider,
                                                         ConfigService configService,
                                                         ExoPlayerAdapter exoPlayerAdapter,
                                                         CodecPriorityTrackSelector codecPriorityTrackSelector,
                                                         ExoTrackSelection.Factory exoTrackSelectionFactory,
                                                         Handler handler
    ) {
        return new DefaultAudioQualityManager(
                eventEmitter,
                sourceProvider,
                configService,
                exoPlayerAdapter,
                codecPriorityTrackSelector,
                exoTrackSelectionFactory,
                handler
        );
    }

    /**
     * Only stores the providers. No dependency is resolved until get is called.
     */
    public static DefaultAudioQualityManagerFactory create(
            Provider<PlayerEventEmitter> eventEmitterProvider,
            Provider<SourceProvider> sourceProviderProvider,
            Provider<ConfigService> configServiceProvider,
            Provider<ExoPlayerAdapter> exoPlayerAdapterProvider,
            Provider<CodecPriorityTrackSelector> codecPriorityTrackSelectorProvider,
            Provider<ExoTrackSelection.Factory> trackSelectionFactoryProvider,
            Provider<Handler> handlerProvider
    ) {
        return new DefaultAudioQualityManagerFactory(
                eventEmitterProvider,
                sourceProviderProvider,
                configServiceProvider,
                exoPlayerAdapterProvider,
                codecPriorityTrackSelectorProvider,
                trackSelectionFactoryProvider,
                handlerProvider
        );
    }
}
