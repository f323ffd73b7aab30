/*
 * Builds DefaultBitmovinExoPlayer objects for Dagger from eight providers held as fields. create()
 * only stores the providers. get() asks each provider for a value and passes the results to
 * newComponent(), which calls the constructor. Providers are queried on every get(), so whether
 * dependencies are shared between players depends on how each provider is bound, not on this
 * class.
 */
package com.bitmovin.player.core.exoplayer;

import android.content.Context;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.analytics.ReadingPeriodIndexTracker;
import com.bitmovin.player.core.datasource.BandwidthEstimator;
import com.bitmovin.player.core.store.Store;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class DefaultBitmovinExoPlayerFactory implements Factory<DefaultBitmovinExoPlayer> {

    /**
     * Static path that takes already resolved dependencies; the argument order is the
     * constructor's order, which differs from the order the fields are declared in.
     */
    public static DefaultBitmovinExoPlayer newComponent(Context context, Store store, ScopeProvider scopeProvider, CodecPriorityTrackSelector trackSelector, BufferingLoadControl loadControl, ReadingPeriodIndexTracker analyticsCollector, BandwidthEstimator bandwidthMeter, ExoPlayerConfig exoPlayerConfig) {
        return new DefaultBitmovinExoPlayer(context, store, scopeProvider, trackSelector, loadControl, analyticsCollector, bandwidthMeter, exoPlayerConfig);
    }

    /**
     * Fields are assigned by name in the constructor, so their declaration order has no effect on
     * wiring.
     */
    private final Provider<Context> contextProvider;
    private final Provider<CodecPriorityTrackSelector> trackSelectorProvider;
    private final Provider<BandwidthEstimator> bandwidthMeterProvider;
    private final Provider<ReadingPeriodIndexTracker> analyticsCollectorProvider;
    private final Provider<BufferingLoadControl> loadControlProvider;
    private final Provider<ExoPlayerConfig> exoPlayerConfigProvider;
    private final Provider<Store> storeProvider;
    /**
     * Unlike the other fields it has no Provider suffix, yet it holds a Provider<ScopeProvider>;
     * it shares its name with the constructor parameter, hence the this. qualifier there.
     */
    private final Provider<ScopeProvider> scopeProvider;

    public DefaultBitmovinExoPlayerFactory(Provider<Context> contextProvider, Provider<Store> storeProvider, Provider<ScopeProvider> scopeProvider, Provider<CodecPriorityTrackSelector> trackSelectorProvider, Provider<BufferingLoadControl> loadControlProvider, Provider<ReadingPeriodIndexTracker> analyticsCollectorProvider, Provider<BandwidthEstimator> bandwidthMeterProvider, Provider<ExoPlayerConfig> exoPlayerConfigProvider) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.scopeProvider = scopeProvider;
        this.trackSelectorProvider = trackSelectorProvider;
        this.loadControlProvider = loadControlProvider;
        this.analyticsCollectorProvider = analyticsCollectorProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.exoPlayerConfigProvider = exoPlayerConfigProvider;
    }

    /**
     * Static alternative to the constructor with the same parameter order; it stores the providers
     * and resolves nothing yet.
     */
    public static DefaultBitmovinExoPlayerFactory create(Provider<Context> contextProvider, Provider<Store> storeProvider, Provider<ScopeProvider> scopeProvider, Provider<CodecPriorityTrackSelector> trackSelectorProvider, Provider<BufferingLoadControl> loadControlProvider, Provider<ReadingPeriodIndexTracker> analyticsCollectorProvider, Provider<BandwidthEstimator> bandwidthMeterProvider, Provider<ExoPlayerConfig> exoPlayerConfigProvider) {
        return new DefaultBitmovinExoPlayerFactory(
            contextProvider,
            storeProvider,
            scopeProvider,
            trackSelectorProvider,
            loadControlProvider,
            analyticsCollectorProvider,
            bandwidthMeterProvider,
            exoPlayerConfigProvider
        );
    }

    @Override
    public DefaultBitmovinExoPlayer get() {
        // Each call resolves all eight providers in constructor order; a provider that throws
        // stops construction before the player is built.
        return newComponent(
            this.contextProvider.get(),
            this.storeProvider.get(),
            this.scopeProvider.get(),
            this.trackSelectorProvider.get(),
            this.loadControlProvider.get(),
            this.analyticsCollectorProvider.get(),
            this.bandwidthMeterProvider.get(),
            this.exoPlayerConfigProvider.get()
        );
    }
}
