package com.bitmovin.player.core.loader;

import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.core.drm2.DrmSessionFactory;
import com.bitmovin.player.core.event.EventEmitter3;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.store.PlayerStore;

/**
 * Produces ReusableDrmSessionProvider instances, a new one on every get(). The factory itself
 * keeps no provider between calls.
 */
public final class PlaybackSessionFactory implements ye.b_2<ReusableDrmSessionProvider> {
    private final qg.a_2<String> sourceIdProvider;
    private final qg.a_2<PlayerConfig> configProvider;
    private final qg.a_2<PlayerStore> playerProvider;
    private final qg.a_2<SourceProvider> loaderProvider;
    /**
     * Names do not follow the types. timelineProvider supplies the DrmSessionFactory and
     * eventsProvider the EventEmitter3.
     */
    private final qg.a_2<DrmSessionFactory> timelineProvider;
    private final qg.a_2<EventEmitter3> eventsProvider;

    public PlaybackSessionFactory(qg.a_2<String> sourceIdProvider, qg.a_2<PlayerConfig> configProvider, qg.a_2<PlayerStore> playerProvider, qg.a_2<SourceProvider> loaderProvider, qg.a_2<DrmSessionFactory> timelineProvider, qg.a_2<EventEmitter3> eventsProvider) {
        this.sourceIdProvider = sourceIdProvider;
        this.configProvider = configProvider;
        this.playerProvider = playerProvider;
        this.loaderProvider = loaderProvider;
        this.timelineProvider = timelineProvider;
        this.eventsProvider = eventsProvider;
    }

    public static ReusableDrmSessionProvider create(String sourceId, PlayerConfig playerConfig, PlayerStore playerStore, SourceProvider loader, DrmSessionFactory drmSessionFactory, EventEmitter3 eventEmitter) {
        return new ReusableDrmSessionProvider(sourceId, playerConfig, playerStore, loader, drmSessionFactory, eventEmitter);
    }

    public static PlaybackSessionFactory create(qg.a_2<String> sourceIdProvider, qg.a_2<PlayerConfig> configProvider, qg.a_2<PlayerStore> playerProvider, qg.a_2<SourceProvider> loaderProvider, qg.a_2<DrmSessionFactory> timelineProvider, qg.a_2<EventEmitter3> eventsProvider) {
        return new PlaybackSessionFactory(sourceIdProvider, configProvider, playerProvider, loaderProvider, timelineProvider, eventsProvider);
    }

    @Override
    public ReusableDrmSessionProvider get() {
        // Arguments follow create's parameter order: source id, config, store, loader, DRM session
        // factory, event emitter.
        return create(this.sourceIdProvider.get(), this.configProvider.get(), this.playerProvider.get(), this.loaderProvider.get(), this.timelineProvider.get(), this.eventsProvider.get());
    }
}
