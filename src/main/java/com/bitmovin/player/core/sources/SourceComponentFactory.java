package com.bitmovin.player.core.sources;

import com.bitmovin.player.core.dash.DashTiming.UtcTimingOverride;
import com.bitmovin.player.core.event.EventEmitter3;
import com.bitmovin.player.core.loader.CompositeLoaderFactory;
import com.bitmovin.player.core.source.ConfigService;

/**
 * Each get() returns a new SourceComponent; providers are resolved on every call.
 */
public final class SourceComponentFactory implements ye.b_2<SourceComponent> {
    private final qg.a_2<ConfigService> coreProvider;
    private final qg.a_2<UtcTimingOverride> trackGroupProvider;
    private final qg.a_2<com.bitmovin.media3.exoplayer.dash.b_2> dashFactoryProvider;
    private final qg.a_2<EventEmitter3> rendererProvider;
    private final qg.a_2<CompositeLoaderFactory> trackProvider;

    /**
     * The third parameter is the CompositeLoaderFactory provider, although it is declared last
     * among the fields. create() and get() follow this parameter order.
     */
    public SourceComponentFactory(qg.a_2<ConfigService> coreProvider, qg.a_2<UtcTimingOverride> trackGroupProvider, qg.a_2<CompositeLoaderFactory> trackProvider, qg.a_2<com.bitmovin.media3.exoplayer.dash.b_2> dashFactoryProvider, qg.a_2<EventEmitter3> rendererProvider) {
        this.coreProvider = coreProvider;
        this.trackGroupProvider = trackGroupProvider;
        this.trackProvider = trackProvider;
        this.dashFactoryProvider = dashFactoryProvider;
        this.rendererProvider = rendererProvider;
    }

    /**
     * Argument order must match the SourceComponent constructor: config, timing override, loader
     * factory, dash factory, emitter.
     */
    public static SourceComponent newInstance(ConfigService configService, UtcTimingOverride utcTimingOverride, CompositeLoaderFactory compositeLoaderFactory, com.bitmovin.media3.exoplayer.dash.b_2 dashFactory, EventEmitter3 eventEmitter3) {
        return new SourceComponent(configService, utcTimingOverride, compositeLoaderFactory, dashFactory, eventEmitter3);
    }

    public static SourceComponentFactory create(qg.a_2<ConfigService> coreProvider, qg.a_2<UtcTimingOverride> trackGroupProvider, qg.a_2<CompositeLoaderFactory> trackProvider, qg.a_2<com.bitmovin.media3.exoplayer.dash.b_2> dashFactoryProvider, qg.a_2<EventEmitter3> rendererProvider) {
        return new SourceComponentFactory(coreProvider, trackGroupProvider, trackProvider, dashFactoryProvider, rendererProvider);
    }

    @Override
    public SourceComponent get() {
        // Values are taken in newInstance's order, not field declaration order.
        return newInstance(this.coreProvider.get(), this.trackGroupProvider.get(), this.trackProvider.get(), this.dashFactoryProvider.get(), this.rendererProvider.get());
    }
}
