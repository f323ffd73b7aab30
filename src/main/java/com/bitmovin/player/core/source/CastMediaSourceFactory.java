/*
 * Dagger factory for CastMediaSource. It stores eight providers: player store, sources, cast
 * configuration, the Google Cast CastContext, a messaging service, an Android Handler, the event
 * emitter and ConfigService. get() resolves all of them and passes them positionally to the static
 * create, so every call constructs a fresh CastMediaSource from the values the providers return at
 * that time.
 */
package com.bitmovin.player.core.source;

import android.os.Handler;

import com.bitmovin.player.core.cast.CastConfig;
import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.store.PlayerStore;
import com.google.android.gms.cast.framework.CastContext;

public final class CastMediaSourceFactory implements dagger.internal.Factory<CastMediaSource> {
    private final javax.inject.Provider<PlayerStore> storeProvider;
    /**
     * Supplies the SourceProvider, which create receives as sourceProvider.
     */
    private final javax.inject.Provider<SourceProvider> sessionProvider;
    private final javax.inject.Provider<CastConfig> configProvider;
    /**
     * The Google Cast framework CastContext is handed to CastMediaSource unchanged.
     */
    private final javax.inject.Provider<CastContext> castContextProvider;
    private final javax.inject.Provider<CastMessagingService> messagingServiceProvider;
    /**
     * The Handler is passed through as is. The thread it posts to is set by the Looper of the
     * Handler the provider returns.
     */
    private final javax.inject.Provider<Handler> handlerProvider;
    private final javax.inject.Provider<PlayerEventEmitter> trackProvider;
    private final javax.inject.Provider<ConfigService> httpClientProvider;

    /**
     * Field names do not follow the types they carry. For example, trackProvider supplies the
     * PlayerEventEmitter and httpClientProvider the ConfigService. The constructor only stores the
     * providers and resolves none of them.
     */
    public CastMediaSourceFactory(javax.inject.Provider<PlayerStore> storeProvider, javax.inject.Provider<SourceProvider> sessionProvider, javax.inject.Provider<CastConfig> configProvider, javax.inject.Provider<CastContext> castContextProvider, javax.inject.Provider<CastMessagingService> messagingServiceProvider, javax.inject.Provider<Handler> handlerProvider, javax.inject.Provider<PlayerEventEmitter> trackProvider, javax.inject.Provider<ConfigService> httpClientProvider) {
        this.storeProvider = storeProvider;
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
        this.castContextProvider = castContextProvider;
        this.messagingServiceProvider = messagingServiceProvider;
        this.handlerProvider = handlerProvider;
        this.trackProvider = trackProvider;
        this.httpClientProvider = httpClientProvider;
    }

    /**
     * Constructs the source from values that are already resolved. The last two arguments are the
     * event emitter and the ConfigService, which get() feeds from trackProvider and
     * httpClientProvider.
     */
    public static CastMediaSource create(PlayerStore playerStore, SourceProvider sourceProvider, CastConfig castConfig, CastContext castContext, CastMessagingService castMessagingService, Handler handler, PlayerEventEmitter eventEmitter, ConfigService configService) {
        return new CastMediaSource(playerStore, sourceProvider, castConfig, castContext, castMessagingService, handler, eventEmitter, configService);
    }

    /**
     * Static equivalent of the constructor with the same argument order.
     */
    public static CastMediaSourceFactory create(javax.inject.Provider<PlayerStore> storeProvider, javax.inject.Provider<SourceProvider> sessionProvider, javax.inject.Provider<CastConfig> configProvider, javax.inject.Provider<CastContext> castContextProvider, javax.inject.Provider<CastMessagingService> messagingServiceProvider, javax.inject.Provider<Handler> handlerProvider, javax.inject.Provider<PlayerEventEmitter> trackProvider, javax.inject.Provider<ConfigService> httpClientProvider) {
        return new CastMediaSourceFactory(storeProvider, sessionProvider, configProvider, castContextProvider, messagingServiceProvider, handlerProvider, trackProvider, httpClientProvider);
    }

    @Override
    public CastMediaSource get() {
        // Resolves each provider in field order on every call. An exception from any provider
        // aborts the call before CastMediaSource is built.
        return create(this.storeProvider.get(), this.sessionProvider.get(), this.configProvider.get(), this.castContextProvider.get(), this.messagingServiceProvider.get(), this.handlerProvider.get(), this.trackProvider.get(), this.httpClientProvider.get());
    }
}
