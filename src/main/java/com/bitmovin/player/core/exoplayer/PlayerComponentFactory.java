package com.bitmovin.player.core.exoplayer;

import android.content.Context;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector;
import com.bitmovin.player.core.analytics.ReadingPeriodIndexTracker;
import com.bitmovin.player.core.datasource.BandwidthEstimator;
import com.bitmovin.player.core.state.Store;

import qg.a_2;
import ye.b_2;

/**
 * Holds one source per constructor argument of DefaultBitmovinExoPlayer and builds a new player on
 * each get call.
 */
public final class PlayerComponentFactory implements b_2<DefaultBitmovinExoPlayer> {

    /**
     * Argument order must match the DefaultBitmovinExoPlayer constructor. All eight types differ,
     * so a swapped argument fails to compile instead of miswiring the player.
     */
    public static DefaultBitmovinExoPlayer newComponent(Context context, Store store, ScopeProvider scopeProvider, CodecPriorityTrackSelector eventDispatcher, BufferingLoadControl stateHolder, ReadingPeriodIndexTracker metrics, BandwidthEstimator errorMapper, PlaybackSession session) {
        return new DefaultBitmovinExoPlayer(context, store, scopeProvider, eventDispatcher, stateHolder, metrics, errorMapper, session);
    }

    private final a_2<Context> contextProvider;
    private final a_2<CodecPriorityTrackSelector> eventDispatcherProvider;
    private final a_2<BandwidthEstimator> errorMapperProvider;
    private final a_2<ReadingPeriodIndexTracker> metricsProvider;
    private final a_2<BufferingLoadControl> stateHolderProvider;
    private final a_2<PlaybackSession> sessionProvider;
    private final a_2<Store> settingsProvider;
    private final a_2<ScopeProvider> scopeProvider;

    /**
     * This parameter order is the one create and get use. Fields are assigned by name, so their
     * declaration order can differ without effect.
     */
    public PlayerComponentFactory(a_2<Context> contextProvider, a_2<Store> settingsProvider, a_2<ScopeProvider> scopeProvider, a_2<CodecPriorityTrackSelector> eventDispatcherProvider, a_2<BufferingLoadControl> stateHolderProvider, a_2<ReadingPeriodIndexTracker> metricsProvider, a_2<BandwidthEstimator> errorMapperProvider, a_2<PlaybackSession> sessionProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.scopeProvider = scopeProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.stateHolderProvider = stateHolderProvider;
        this.metricsProvider = metricsProvider;
        this.errorMapperProvider = errorMapperProvider;
        this.sessionProvider = sessionProvider;
    }

    public static PlayerComponentFactory create(a_2<Context> contextProvider, a_2<Store> settingsProvider, a_2<ScopeProvider> scopeProvider, a_2<CodecPriorityTrackSelector> eventDispatcherProvider, a_2<BufferingLoadControl> stateHolderProvider, a_2<ReadingPeriodIndexTracker> metricsProvider, a_2<BandwidthEstimator> errorMapperProvider, a_2<PlaybackSession> sessionProvider) {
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
