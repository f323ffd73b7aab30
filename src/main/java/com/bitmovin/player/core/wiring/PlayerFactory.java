/*
 * Builds a PlayerImpl from nineteen collaborators and implements Dagger's Factory contract. The
 * constructor, or the static create method, only stores one javax.inject Provider per dependency.
 * Each get() call then asks every Provider for an instance and hands them all to createPlayer.
 * createPlayer passes them unchanged, in a fixed order, to the PlayerImpl constructor. Because
 * nothing is resolved before get(), building the factory creates no dependencies.
 */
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

public final class PlayerFactory implements Factory<PlayerImpl> {
    /**
     * The fields are declared in a different order from the constructor parameters. This is
     * harmless because each field is assigned by name in the constructor.
     */
    private final Provider<SurfaceHandler> surfaceProvider;
    private final Provider<BufferApi> bufferProvider;
    private final Provider<PlayerEventEmitter> playerEventEmitterProvider;
    /**
     * Supplies the ContextProvider that reaches PlayerImpl as its tenth argument. In createPlayer
     * the same value is called contextProvider, not appContextProvider.
     */
    private final Provider<ContextProvider> appContextProvider;
    private final Provider<UiHandler> uiProvider;
    private final Provider<DeficiencyEmitter> deficiencyEmitterProvider;
    private final Provider<CastService> castServiceProvider;
    private final Provider<TrackHandler> trackProvider;
    private final Provider<DrmSessionManagerCache> drmSessionManagerCacheProvider;
    private final Provider<RenderHandler> renderProvider;
    private final Provider<VolumeController> volumeControllerProvider;
    private final Provider<SessionInstance> sessionProvider;
    private final Provider<LowLatencyController> lowLatencyControllerProvider;
    private final Provider<VrApi> vrProvider;
    private final Provider<ConfigService> configServiceProvider;
    private final Provider<NetworkService> networkServiceProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<Store> storeProvider;
    /**
     * Resolved first in get(), so the PlayerConfig is obtained before any other dependency is
     * created.
     */
    private final Provider<PlayerConfig> configProvider;

    /**
     * Stores the providers without calling any of them. Every parameter has a distinct Provider
     * type, so swapping two arguments fails to compile instead of wiring the wrong dependency.
     */
    public PlayerFactory(Provider<PlayerConfig> configProvider, Provider<Handler> handlerProvider, Provider<PlayerEventEmitter> playerEventEmitterProvider, Provider<Store> storeProvider, Provider<ConfigService> configServiceProvider, Provider<DeficiencyEmitter> deficiencyEmitterProvider, Provider<NetworkService> networkServiceProvider, Provider<BufferApi> bufferProvider, Provider<TrackHandler> trackProvider, Provider<ContextProvider> appContextProvider, Provider<VolumeController> volumeControllerProvider, Provider<DrmSessionManagerCache> drmSessionManagerCacheProvider, Provider<VrApi> vrProvider, Provider<CastService> castServiceProvider, Provider<LowLatencyController> lowLatencyControllerProvider, Provider<SessionInstance> sessionProvider, Provider<SurfaceHandler> surfaceProvider, Provider<RenderHandler> renderProvider, Provider<UiHandler> uiProvider) {
        this.configProvider = configProvider;
        this.handlerProvider = handlerProvider;
        this.playerEventEmitterProvider = playerEventEmitterProvider;
        this.storeProvider = storeProvider;
        this.configServiceProvider = configServiceProvider;
        this.deficiencyEmitterProvider = deficiencyEmitterProvider;
        this.networkServiceProvider = networkServiceProvider;
        this.bufferProvider = bufferProvider;
        this.trackProvider = trackProvider;
        this.appContextProvider = appContextProvider;
        this.volumeControllerProvider = volumeControllerProvider;
        this.drmSessionManagerCacheProvider = drmSessionManagerCacheProvider;
        this.vrProvider = vrProvider;
        this.castServiceProvider = castServiceProvider;
        this.lowLatencyControllerProvider = lowLatencyControllerProvider;
        this.sessionProvider = sessionProvider;
        this.surfaceProvider = surfaceProvider;
        this.renderProvider = renderProvider;
        this.uiProvider = uiProvider;
    }

    /**
     * Takes ready instances instead of providers and forwards them unchanged, in the same order,
     * to the PlayerImpl constructor. get() is its caller here, but any code holding the nineteen
     * instances can build a player directly.
     */
    public static PlayerImpl createPlayer(PlayerConfig playerConfig, Handler handler, PlayerEventEmitter eventEmitter, Store store, ConfigService configService, DeficiencyEmitter deficiencyEmitter, NetworkService networkService, BufferApi buffer, TrackHandler trackHandler, ContextProvider contextProvider, VolumeController volumeController, DrmSessionManagerCache drmSessionManagerCache, VrApi vr, CastService cast, LowLatencyController lowLatencyController, SessionInstance sessionInstance, SurfaceHandler surface, RenderHandler render, UiHandler ui) {
        return new PlayerImpl(playerConfig, handler, eventEmitter, store, configService, deficiencyEmitter, networkService, buffer, trackHandler, contextProvider, volumeController, drmSessionManagerCache, vr, cast, lowLatencyController, sessionInstance, surface, render, ui);
    }

    /**
     * Static equivalent of the constructor. It returns a new factory on every call and, like the
     * constructor, resolves none of the providers.
     */
    public static PlayerFactory create(Provider<PlayerConfig> configProvider, Provider<Handler> handlerProvider, Provider<PlayerEventEmitter> playerEventEmitterProvider, Provider<Store> storeProvider, Provider<ConfigService> configServiceProvider, Provider<DeficiencyEmitter> deficiencyEmitterProvider, Provider<NetworkService> networkServiceProvider, Provider<BufferApi> bufferProvider, Provider<TrackHandler> trackProvider, Provider<ContextProvider> appContextProvider, Provider<VolumeController> volumeControllerProvider, Provider<DrmSessionManagerCache> drmSessionManagerCacheProvider, Provider<VrApi> vrProvider, Provider<CastService> castServiceProvider, Provider<LowLatencyController> lowLatencyControllerProvider, Provider<SessionInstance> sessionProvider, Provider<SurfaceHandler> surfaceProvider, Provider<RenderHandler> renderProvider, Provider<UiHandler> uiProvider) {
        return new PlayerFactory(configProvider, handlerProvider, playerEventEmitterProvider, storeProvider, configServiceProvider, deficiencyEmitterProvider, networkServiceProvider, bufferProvider, trackProvider, appContextProvider, volumeControllerProvider, drmSessionManagerCacheProvider, vrProvider, castServiceProvider, lowLatencyControllerProvider, sessionProvider, surfaceProvider, renderProvider, uiProvider);
    }

    /**
     * Each call resolves every provider again and constructs a new PlayerImpl. Whether two players
     * share a dependency depends on how that Provider is scoped, not on this class.
     */
    @Override
    public PlayerImpl get() {
        // Java evaluates arguments left to right, so the providers run from the config to the UI
        // handler. If one of them throws, the later providers are not called and no PlayerImpl is
        // built.
        return createPlayer(this.configProvider.get(), this.handlerProvider.get(), this.playerEventEmitterProvider.get(), this.storeProvider.get(), this.configServiceProvider.get(), this.deficiencyEmitterProvider.get(), this.networkServiceProvider.get(), this.bufferProvider.get(), this.trackProvider.get(), this.appContextProvider.get(), this.volumeControllerProvider.get(), this.drmSessionManagerCacheProvider.get(), this.vrProvider.get(), this.castServiceProvider.get(), this.lowLatencyControllerProvider.get(), this.sessionProvider.get(), this.surfaceProvider.get(), this.renderProvider.get(), this.uiProvider.get());
    }
}
