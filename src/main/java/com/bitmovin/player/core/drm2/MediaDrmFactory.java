/*
 * Dagger factory that builds a DefaultDrmSessionManagerProvider from four providers: the session
 * manager cache, an Android Context, the ConfigService and the PlayerEventEmitter. The provider
 * overload of newInstance wraps the providers. get() resolves each provider and hands the values
 * to the static overload that calls the constructor, so every get() yields a new
 * DefaultDrmSessionManagerProvider.
 */
package com.bitmovin.player.core.drm2;

import android.content.Context;

import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.source.ConfigService;

public final class MediaDrmFactory implements dagger.internal.Factory<DefaultDrmSessionManagerProvider> {
    private final javax.inject.Provider<Context> context;
    private final javax.inject.Provider<DrmSessionManagerCache> drmSessionManagerCache;
    private final javax.inject.Provider<ConfigService> configService;
    private final javax.inject.Provider<PlayerEventEmitter> eventEmitter;

    /**
     * Parameters come cache first, then context, which differs from the order the fields are
     * declared in, so callers must pass them in this order.
     */
    public MediaDrmFactory(javax.inject.Provider<DrmSessionManagerCache> drmSessionManagerCache, javax.inject.Provider<Context> context, javax.inject.Provider<ConfigService> configService, javax.inject.Provider<PlayerEventEmitter> eventEmitter) {
        this.drmSessionManagerCache = drmSessionManagerCache;
        this.context = context;
        this.configService = configService;
        this.eventEmitter = eventEmitter;
    }

    public static MediaDrmFactory newInstance(javax.inject.Provider<DrmSessionManagerCache> drmSessionManagerCache, javax.inject.Provider<Context> context, javax.inject.Provider<ConfigService> configService, javax.inject.Provider<PlayerEventEmitter> eventEmitter) {
        return new MediaDrmFactory(drmSessionManagerCache, context, configService, eventEmitter);
    }

    public static DefaultDrmSessionManagerProvider newInstance(DrmSessionManagerCache drmSessionManagerCache, Context context, ConfigService configService, PlayerEventEmitter eventEmitter) {
        return new DefaultDrmSessionManagerProvider(drmSessionManagerCache, context, configService, eventEmitter);
    }

    @Override
    public DefaultDrmSessionManagerProvider get() {
        // Nothing is cached here; whether the providers return shared objects depends on how they
        // are bound.
        return newInstance(this.drmSessionManagerCache.get(), this.context.get(), this.configService.get(), this.eventEmitter.get());
    }
}
