package com.bitmovin.player.core.wiring;

import android.os.Handler;

import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.api.buffer.BufferApi;
import com.bitmovin.player.api.vr.VrApi;
import com.bitmovin.player.core.cast.CastService;
import com.bitmovin.player.core.drm2.DrmSessionManagerCache;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.instance.SessionInstance;
import com.bitmovin.player.core.lowlatency.LowLatencyController;
import com.bitmovin.player.core.messages.DeficiencyEmitter;
import com.bitmovin.player.core.session.NetworkService;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.VolumeController;
import com.bitmovin.player.core.store.Store;
import com.bitmovin.player.core.timer.ContextProvider;
import com.bitmovin.player.core.track.TrackHandler;
import com.bitmovin.player.core.view.RenderHandler;
import com.bitmovin.player.core.view.SurfaceHandler;
import com.bitmovin.player.core.view.UiHandler;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Holds one provider per PlayerImpl dependency and builds a new PlayerImpl from them each time
 * get() is called.
 */
public final class PlayerFactory implements Factory<PlayerImpl> {
    private final Provider<SurfaceHandler> surfaceProvider;
    private final Provider<BufferApi> bufferProvider;
    private final Provider<PlayerEventEmitter> playerStateProvider;
    private final Provider<ContextProvider> adProvider;
    private final Provider<UiHandler> uiProvider;
    private final Provider<DeficiencyEmitter> networkProvider;
    private final Provider<CastService> cacheProvider;
    private final Provider<TrackHandler> trackProvider;
    private final Provider<DrmSessionManagerCache> subtitleProvider;
    private final Provider<RenderHandler> renderProvider;
    private final Provider<VolumeController> streamProvider;
    private final Provider<SessionInstance> sessionProvider;
    private final Provider<LowLatencyController> adaptationProvider;
    private final Provider<VrApi> vrProvider;
    /**
     * Field names do not always match the type they provide; the generic type decides which
     * argument position each one feeds.
     */
    private final Provider<ConfigService> eventsProvider;
    private final Provider<NetworkService> drmProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<Store> sourceProvider;
    private final Provider<PlayerConfig> configProvider;

    /**
     * Only stores the providers; nothing is resolved or built until get(). Nulls are not checked
     * here, so a null provider fails only when get() runs.
     */
    public PlayerFactory(Provider<PlayerConfig> configProvider, Provider<Handler> handlerProvider, Provider<PlayerEventEmitter> playerStateProvider, Provider<Store> sourceProvider, Provider<ConfigService> eventsProvider, Provider<DeficiencyEmitter> networkProvider, Provider<NetworkService> drmProvider, Provider<BufferApi> bufferProvider, Provider<TrackHandler> trackProvider, Provider<ContextProvider> adProvider, Provider<VolumeController> streamProvider, Provider<DrmSessionManagerCache> subtitleProvider, Provider<VrApi> vrProvider, Provider<CastService> castProvider, Provider<LowLatencyController> adaptationProvider, Provider<SessionInstance> sessionProvider, Provider<SurfaceHandler> surfaceProvider, Provider<RenderHandler> renderProvider, Provider<UiHandler> uiProvider) {
        this.configProvider = configProvider;
        this.handlerProvider = handlerProvider;
        this.playerStateProvider = playerStateProvider;
        this.sourceProvider = sourceProvider;
        this.eventsProvider = eventsProvider;
        this.networkProvider = networkProvider;
        this.drmProvider = drmProvider;
        this.bufferProvider = bufferProvider;
        this.trackProvider = trackProvider;
        this.adProvider = adProvider;
        this.streamProvider = streamProvider;
        this.subtitleProvider = subtitleProvider;
        this.vrProvider = vrProvider;
        // The castProvider parameter is kept in cacheProvider, which get() reads at the
        // CastService position.
        this.cacheProvider = castProvider;
        this.adaptationProvider = adaptationProvider;
        this.sessionProvider = sessionProvider;
        this.surfaceProvider = surfaceProvider;
        this.renderProvider = renderProvider;
        this.uiProvider = uiProvider;
    }

    /**
     * Builds a PlayerImpl from already-resolved dependencies, bypassing the providers. Arguments
     * are passed through in the same order they are received.
     */
    public static PlayerImpl createPlayer(PlayerConfig playerConfig, Handler handler2, PlayerEventEmitter playerStateEmitter, Store eventBroadcaster, ConfigService configServiceProxy, DeficiencyEmitter caughtExceptionIssuer, NetworkService networkImpl, BufferApi buffer, TrackHandler trackHandler, ContextProvider adsHandler, VolumeController streamController, DrmSessionManagerCache imageLoader, VrApi vr, CastService cast, LowLatencyController adaptation, SessionInstance sessionInstance, SurfaceHandler surface, RenderHandler render, UiHandler ui) {
        return new PlayerImpl(playerConfig, handler2, playerStateEmitter, eventBroadcaster, configServiceProxy, caughtExceptionIssuer, networkImpl, buffer, trackHandler, adsHandler, streamController, imageLoader, vr, cast, adaptation, sessionInstance, surface, render, ui);
    }

    /**
     * Static equivalent of the constructor, taking the same parameters in the same order.
     */
    public static PlayerFactory create(Provider<PlayerConfig> configProvider, Provider<Handler> handlerProvider, Provider<PlayerEventEmitter> playerStateProvider, Provider<Store> sourceProvider, Provider<ConfigService> eventsProvider, Provider<DeficiencyEmitter> networkProvider, Provider<NetworkService> drmProvider, Provider<BufferApi> bufferProvider, Provider<TrackHandler> trackProvider, Provider<ContextProvider> adProvider, Provider<VolumeController> streamProvider, Provider<DrmSessionManagerCache> subtitleProvider, Provider<VrApi> vrProvider, Provider<CastService> castProvider, Provider<LowLatencyController> adaptationProvider, Provider<SessionInstance> sessionProvider, Provider<SurfaceHandler> surfaceProvider, Provider<RenderHandler> renderProvider, Provider<UiHandler> uiProvider) {
        return new PlayerFactory(configProvider, handlerProvider, playerStateProvider, sourceProvider, eventsProvider, networkProvider, drmProvider, bufferProvider, trackProvider, adProvider, streamProvider, subtitleProvider, vrProvider, castProvider, adaptationProvider, sessionProvider, surfaceProvider, renderProvider, uiProvider);
    }

    /**
     * Resolves all nineteen providers on every call, so whether dependencies are shared between
     * players depends on the providers, not on this factory.
     */
    @Override
    public PlayerImpl get() {
        // Java evaluates arguments left to right, so providers are resolved in this order,
        // starting with the config. All nineteen types differ, so a misordered argument fails to
        // compile rather than wiring the wrong dependency.
        return createPlayer(this.configProvider.get(), this.handlerProvider.get(), this.playerStateProvider.get(), this.sourceProvider.get(), this.eventsProvider.get(), this.networkProvider.get(), this.drmProvider.get(), this.bufferProvider.get(), this.trackProvider.get(), this.adProvider.get(), this.streamProvider.get(), this.subtitleProvider.get(), this.vrProvider.get(), this.cacheProvider.get(), this.adaptationProvider.get(), this.sessionProvider.get(), this.surfaceProvider.get(), this.renderProvider.get(), this.uiProvider.get());
    }
}
