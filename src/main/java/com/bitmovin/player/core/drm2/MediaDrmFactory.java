package com.bitmovin.player.core.drm2;

import android.content.Context;

import com.bitmovin.player.core.event.EventEmitter2;
import com.bitmovin.player.core.source.ConfigService;

/**
 * Provider that creates a new DefaultDrmSessionManagerProvider on each get(); the cache comes from
 * its own provider.
 */
public final class MediaDrmFactory implements ye.b_2<DefaultDrmSessionManagerProvider> {
    private final qg.a_2<Context> context;
    private final qg.a_2<DrmSessionManagerCache> drmSessionManagerCache;
    private final qg.a_2<ConfigService> configService;
    private final qg.a_2<EventEmitter2> eventEmitter;

    /**
     * The cache provider comes before context here; keep newInstance and callers in this order.
     */
    public MediaDrmFactory(qg.a_2<DrmSessionManagerCache> drmSessionManagerCache, qg.a_2<Context> context, qg.a_2<ConfigService> configService, qg.a_2<EventEmitter2> eventEmitter) {
        this.drmSessionManagerCache = drmSessionManagerCache;
        this.context = context;
        this.configService = configService;
        this.eventEmitter = eventEmitter;
    }

    public static MediaDrmFactory newInstance(qg.a_2<DrmSessionManagerCache> drmSessionManagerCache, qg.a_2<Context> context, qg.a_2<ConfigService> configService, qg.a_2<EventEmitter2> eventEmitter) {
        return new MediaDrmFactory(drmSessionManagerCache, context, configService, eventEmitter);
    }

    public static DefaultDrmSessionManagerProvider newInstance(DrmSessionManagerCache drmSessionManagerCache, Context context, ConfigService configService, EventEmitter2 eventEmitter) {
        return new DefaultDrmSessionManagerProvider(drmSessionManagerCache, context, configService, eventEmitter);
    }

    @Override
    public DefaultDrmSessionManagerProvider get() {
        // Providers are resolved on every call and passed in the order the
        // DefaultDrmSessionManagerProvider constructor takes them.
        return newInstance(this.drmSessionManagerCache.get(), this.context.get(), this.configService.get(), this.eventEmitter.get());
    }
}
