package com.bitmovin.player.core.exoplayer;

import android.content.Context;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.analytics.ReadingPeriodIndexTracker;
import com.bitmovin.player.core.datasource.BandwidthEstimator;
import com.bitmovin.player.core.store.Store;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Holds one source per constructor argument of DefaultBitmovinExoPlayer and builds a new player on
 * each get call.
 */
public final class PlayerComponentFactory implements Factory<DefaultBitmovinExoPlayer> {

    /**
     * Argument order must match the DefaultBitmovinExoPlayer constructor. All eight types differ,
     * so a swapped argument fails to compile instead of miswiring the player.
     */
    public static DefaultBitmovinExoPlayer newComponent(Context context, Store store, ScopeProvider scopeProvider, CodecPriorityTrackSelector eventDispatcher, BufferingLoadControl stateHolder, ReadingPeriodIndexTracker metrics, BandwidthEstimator errorMapper, PlaybackSession session) {
        return new DefaultBitmovinExoPlayer(context, store, scopeProvider, eventDispatcher, stateHolder, metrics, errorMapper, session);
    }

    private final Provider<Context> contextProvider;
    private final Provider<CodecPriorityTrackSelector> eventDispatcherProvider;
    private final Provider<BandwidthEstimator> errorMapperProvider;
    private final Provider<ReadingPeriodIndexTracker> metricsProvider;
    private final Provider<BufferingLoadControl> stateHolderProvider;
    private final Provider<PlaybackSession> sessionProvider;
    private final Provider<Store> settingsProvider;
    private final Provider<ScopeProvider> scopeProvider;

    /**
     * This parameter order is the one create and get use. Fields are assigned by name, so their
     * declaration order can differ without effect.
     */
    public PlayerComponentFactory(Provider<Context> contextProvider, Provider<Store> settingsProvider, Provider<ScopeProvider> scopeProvider, Provider<CodecPriorityTrackSelector> eventDispatcherProvider, Provider<BufferingLoadControl> stateHolderProvider, Provider<ReadingPeriodIndexTracker> metricsProvider, Provider<BandwidthEstimator> errorMapperProvider, Provider<PlaybackSession> sessionProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.scopeProvider = scopeProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.stateHolderProvider = stateHolderProvider;
        this.metricsProvider = metricsProvider;
        this.errorMapperProvider = errorMapperProvider;
        this.sessionProvider = sessionProvider;
    }

    public static PlayerComponentFactory create(Provider<Context> contextProvider, Provider<Store> settingsProvider, Provider<ScopeProvider> scopeProvider, Provider<CodecPriorityTrackSelector> eventDispatcherProvider, Provider<BufferingLoadControl> stateHolderProvider, Provider<ReadingPeriodIndexTracker> metricsProvider, Provider<BandwidthEstimator> errorMapperProvider, Provider<PlaybackSession> sessionProvider) {
        return new PlayerComponentFactory(
            contextProvider,
            settingsProvider,
            scopeProvider,
            eventDispatcherProvider,
            stateHolderProvider,
            metricsProvider,
            errorMapperProvider,
            sessionProvider
        );
    }

    /**
     * Calls get on every held field each time, so the player receives whatever those sources
     * return for this call. Nothing is cached in the factory.
     */
    @Override
    public DefaultBitmovinExoPlayer get() {
        return newComponent(
            this.contextProvider.get(),
            this.settingsProvider.get(),
            this.scopeProvider.get(),
            this.eventDispatcherProvider.get(),
            this.stateHolderProvider.get(),
            this.metricsProvider.get(),
            this.errorMapperProvider.get(),
            this.sessionProvider.get()
        );
    }
}
