/*
 * Dagger factory that builds a VrSession from five dependencies: a PlayerEventEmitter, a
 * SourceProvider, a TrackProvider, a VrApi and a VrRendererWrapper. get() reads each provider once
 * and hands the values to newInstance, which calls the VrSession constructor in that same order,
 * so each call yields a new session. create() is a static alias for the constructor, and
 * newInstance can build a session from dependencies that are already resolved, without providers.
 */
package com.bitmovin.player.core.vr;

import com.bitmovin.player.api.vr.VrApi;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.track.TrackProvider;

public final class VrSessionFactory implements dagger.internal.Factory<VrSession> {
    private final javax.inject.Provider<PlayerEventEmitter> playerEventEmitterProvider;
    private final javax.inject.Provider<SourceProvider> sourceProvider;
    private final javax.inject.Provider<TrackProvider> trackProvider;
    /**
     * Supplies the VrApi handed to the session as its fourth constructor argument.
     */
    private final javax.inject.Provider<VrApi> vrApiProvider;
    /**
     * The VrPlaybackController factory takes the same dependency type; any sharing of one wrapper
     * between the two comes from how this provider is scoped.
     */
    private final javax.inject.Provider<VrRendererWrapper> rendererProvider;

    public VrSessionFactory(javax.inject.Provider<PlayerEventEmitter>  playerEventEmitterProvider, javax.inject.Provider<SourceProvider>  sourceProvider, javax.inject.Provider<TrackProvider>  trackProvider, javax.inject.Provider<VrApi>  vrApiProvider, javax.inject.Provider<VrRendererWrapper>  rendererProvider) {
        this.playerEventEmitterProvider = playerEventEmitterProvider;
        this.sourceProvider = sourceProvider;
        this.trackProvider = trackProvider;
        this.vrApiProvider = vrApiProvider;
        this.rendererProvider = rendererProvider;
    }

    public static VrSession newInstance(PlayerEventEmitter eventEmitter, SourceProvider sourceProvider, TrackProvider trackProvider, VrApi vrApi, VrRendererWrapper renderer) {
        return new VrSession(eventEmitter, sourceProvider, trackProvider, vrApi, renderer);
    }

    public static VrSessionFactory create(javax.inject.Provider<PlayerEventEmitter>  playerEventEmitterProvider, javax.inject.Provider<SourceProvider>  sourceProvider, javax.inject.Provider<TrackProvider>  trackProvider, javax.inject.Provider<VrApi>  vrApiProvider, javax.inject.Provider<VrRendererWrapper>  rendererProvider) {
        return new VrSessionFactory(playerEventEmitterProvider, sourceProvider, trackProvider, vrApiProvider, rendererProvider);
    }

    @Override
    public VrSession get() {
        return newInstance(playerEventEmitterProvider.get(), sourceProvider.get(), trackProvider.get(), vrApiProvider.get(), rendererProvider.get());
    }
}
