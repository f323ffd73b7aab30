package com.bitmovin.player.core.source;

import android.os.Handler;

import com.bitmovin.player.core.cast.CastConfig;
import com.bitmovin.player.core.cast.CastMessagingService;
import com.bitmovin.player.core.event.EventEmitter2;
import com.bitmovin.player.core.store.PlayerStore;
import com.google.android.gms.cast.framework.CastContext;

/**
 * Builds a new CastMediaSource on every get() and caches nothing, so each call yields a separate
 * instance.
 */
public final class CastMediaSourceFactory implements ye.b_2<CastMediaSource> {
    private final qg.a_2<PlayerStore> eventsProvider;
    private final qg.a_2<SourceProvider> sessionProvider;
    private final qg.a_2<CastConfig> configProvider;
    private final qg.a_2<CastContext> castContextProvider;
    private final qg.a_2<CastMessagingService> loaderProvider;
    private final qg.a_2<Handler> handlerProvider;
    private final qg.a_2<EventEmitter2> trackProvider;
    private final qg.a_2<ConfigService> httpClientProvider;

    /**
     * Field names do not follow the types they carry. For example, trackProvider supplies the
     * EventEmitter2 and httpClientProvider the ConfigService. The constructor only stores the
     * providers and resolves none of them.
     */
    public CastMediaSourceFactory(qg.a_2<PlayerStore> eventsProvider, qg.a_2<SourceProvider> sessionProvider, qg.a_2<CastConfig> configProvider, qg.a_2<CastContext> castContextProvider, qg.a_2<CastMessagingService> loaderProvider, qg.a_2<Handler> handlerProvider, qg.a_2<EventEmitter2> trackProvider, qg.a_2<ConfigService> httpClientProvider) {
        this.eventsProvider = eventsProvider;
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
        this.castContextProvider = castContextProvider;
        this.loaderProvider = loaderProvider;
        this.handlerProvider = handlerProvider;
        this.trackProvider = trackProvider;
        this.httpClientProvider = httpClientProvider;
    }

    /**
     * For callers that already hold every dependency. It skips the providers entirely.
     */
    public static CastMediaSource create(PlayerStore playerStore, SourceProvider loader, CastConfig castConfig, CastContext castContext, CastMessagingService castMessageService, Handler playHandler, EventEmitter2 trackSelection, ConfigService configService) {
        return new CastMediaSource(playerStore, loader, castConfig, castContext, castMessageService, playHandler, trackSelection, configService);
    }

    public static CastMediaSourceFactory create(qg.a_2<PlayerStore> eventsProvider, qg.a_2<SourceProvider> sessionProvider, qg.a_2<CastConfig> configProvider, qg.a_2<CastContext> castContextProvider, qg.a_2<CastMessagingService> loaderProvider, qg.a_2<Handler> handlerProvider, qg.a_2<EventEmitter2> trackProvider, qg.a_2<ConfigService> httpClientProvider) {
        return new CastMediaSourceFactory(eventsProvider, sessionProvider, configProvider, castContextProvider, loaderProvider, handlerProvider, trackProvider, httpClientProvider);
    }

    @Override
    public CastMediaSource get() {
        // Providers are resolved only here, at call time. Their values are passed positionally, so
        // the order must match create's parameter list.
        return create(this.eventsProvider.get(), this.sessionProvider.get(), this.configProvider.get(), this.castContextProvider.get(), this.loaderProvider.get(), this.handlerProvider.get(), this.trackProvider.get(), this.httpClientProvider.get());
    }
}
