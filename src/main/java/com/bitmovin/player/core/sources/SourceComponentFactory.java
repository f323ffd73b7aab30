/*
 * Dagger factory that creates a SourceComponent from five dependencies: a ConfigService, a
 * UtcTimingOverride, a CompositeLoaderFactory, a media3 DashChunkSource.Factory and a
 * SourceEventEmitter. Each get resolves all five providers and passes them through newInstance in
 * that order. create and the constructor only store providers, while newInstance builds a
 * component from ready values.
 */
package com.bitmovin.player.core.sources;

import com.bitmovin.player.core.dash.DashMediaSourceWithUtcTiming.UtcTimingOverride;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.loader.CompositeLoaderFactory;
import com.bitmovin.player.core.source.ConfigService;

public final class SourceComponentFactory implements dagger.internal.Factory<SourceComponent> {
    /**
     * coreProvider, trackProvider and rendererProvider supply ConfigService,
     * CompositeLoaderFactory and SourceEventEmitter respectively; go by the generic types, not the
     * names.
     */
    private final javax.inject.Provider<ConfigService> coreProvider;
    private final javax.inject.Provider<UtcTimingOverride> utcTimingOverrideProvider;
    private final javax.inject.Provider<com.bitmovin.media3.exoplayer.dash.DashChunkSource.Factory> dashFactoryProvider;
    private final javax.inject.Provider<SourceEventEmitter> rendererProvider;
    private final javax.inject.Provider<CompositeLoaderFactory> trackProvider;

    /**
     * trackProvider comes third here, before dashFactoryProvider, matching the order of
     * newInstance and the SourceComponent constructor. The fields are declared in another order.
     */
    public SourceComponentFactory(javax.inject.Provider<ConfigService> coreProvider, javax.inject.Provider<UtcTimingOverride> utcTimingOverrideProvider, javax.inject.Provider<CompositeLoaderFactory> trackProvider, javax.inject.Provider<com.bitmovin.media3.exoplayer.dash.DashChunkSource.Factory> dashFactoryProvider, javax.inject.Provider<SourceEventEmitter> rendererProvider) {
        this.coreProvider = coreProvider;
        this.utcTimingOverrideProvider = utcTimingOverrideProvider;
        this.trackProvider = trackProvider;
        this.dashFactoryProvider = dashFactoryProvider;
        this.rendererProvider = rendererProvider;
    }

    public static SourceComponent newInstance(ConfigService configService, UtcTimingOverride utcTimingOverride, CompositeLoaderFactory compositeLoaderFactory, com.bitmovin.media3.exoplayer.dash.DashChunkSource.Factory dashFactory, SourceEventEmitter sourceEventEmitter) {
        return new SourceComponent(configService, utcTimingOverride, compositeLoaderFactory, dashFactory, sourceEventEmitter);
    }

    public static SourceComponentFactory create(javax.inject.Provider<ConfigService> coreProvider, javax.inject.Provider<UtcTimingOverride> utcTimingOverrideProvider, javax.inject.Provider<CompositeLoaderFactory> trackProvider, javax.inject.Provider<com.bitmovin.media3.exoplayer.dash.DashChunkSource.Factory> dashFactoryProvider, javax.inject.Provider<SourceEventEmitter> rendererProvider) {
        return new SourceComponentFactory(coreProvider, utcTimingOverrideProvider, trackProvider, dashFactoryProvider, rendererProvider);
    }

    @Override
    public SourceComponent get() {
        // Resolves the providers left to right and returns a new SourceComponent on every call;
        // this factory holds no instance.
        return newInstance(this.coreProvider.get(), this.utcTimingOverrideProvider.get(), this.trackProvider.get(), this.dashFactoryProvider.get(), this.rendererProvider.get());
    }
}
