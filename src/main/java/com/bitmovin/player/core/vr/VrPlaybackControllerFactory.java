/*
 * Dagger factory that builds a VrPlaybackController from a PlayerEventEmitter, a TrackProvider and
 * a VrRendererWrapper. get() resolves each provider once per call and forwards the values to
 * newInstance, which invokes the constructor in that order, so every call yields a new controller.
 * create() is a static alias for the constructor.
 */
package com.bitmovin.player.core.vr;

import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.track.TrackProvider;

public final class VrPlaybackControllerFactory implements dagger.internal.Factory<VrPlaybackController> {
    private final javax.inject.Provider<PlayerEventEmitter> playerEventEmitterProvider;
    private final javax.inject.Provider<TrackProvider> trackProvider;
    /**
     * VrSession takes the renderer wrapper as a constructor dependency too; whether both receive
     * the same instance depends on how this provider is scoped.
     */
    private final javax.inject.Provider<VrRendererWrapper> rendererProvider;

    public VrPlaybackControllerFactory(javax.inject.Provider<PlayerEventEmitter>  playerEventEmitterProvider, javax.inject.Provider<TrackProvider>  trackProvider, javax.inject.Provider<VrRendererWrapper>  rendererProvider) {
        this.playerEventEmitterProvider = playerEventEmitterProvider;
        this.trackProvider = trackProvider;
        this.rendererProvider = rendererProvider;
    }

    public static VrPlaybackController newInstance(PlayerEventEmitter eventEmitter, TrackProvider trackProvider, VrRendererWrapper renderer) {
        return new VrPlaybackController(eventEmitter, trackProvider, renderer);
    }

    public static VrPlaybackControllerFactory create(javax.inject.Provider<PlayerEventEmitter>  playerEventEmitterProvider, javax.inject.Provider<TrackProvider>  trackProvider, javax.inject.Provider<VrRendererWrapper>  rendererProvider) {
        return new VrPlaybackControllerFactory(playerEventEmitterProvider, trackProvider, rendererProvider);
    }

    @Override
    public VrPlaybackController get() {
        return newInstance(playerEventEmitterProvider.get(), trackProvider.get(), rendererProvider.get());
    }
}
