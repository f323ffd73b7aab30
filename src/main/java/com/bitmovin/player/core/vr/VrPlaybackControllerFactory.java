package com.bitmovin.player.core.vr;

import com.bitmovin.player.core.event.EventEmitter2;
import com.bitmovin.player.core.track.TrackProvider;

/**
 * Each get() returns a new VrPlaybackController; the three dependencies are fetched from their
 * providers at that moment.
 */
public final class VrPlaybackControllerFactory implements ye.b_2<VrPlaybackController> {
    private final qg.a_2<EventEmitter2> playerConfigProvider;
    private final qg.a_2<TrackProvider> trackProvider;
    private final qg.a_2<VrRendererWrapper> rendererProvider;

    public VrPlaybackControllerFactory(qg.a_2<EventEmitter2>  playerConfigProvider, qg.a_2<TrackProvider>  trackProvider, qg.a_2<VrRendererWrapper>  rendererProvider) {
        this.playerConfigProvider = playerConfigProvider;
        this.trackProvider = trackProvider;
        this.rendererProvider = rendererProvider;
    }

    public static VrPlaybackController newInstance(EventEmitter2 playerConfig, TrackProvider trackProvider, VrRendererWrapper renderer) {
        return new VrPlaybackController(playerConfig, trackProvider, renderer);
    }

    public static VrPlaybackControllerFactory create(qg.a_2<EventEmitter2>  playerConfigProvider, qg.a_2<TrackProvider>  trackProvider, qg.a_2<VrRendererWrapper>  rendererProvider) {
        return new VrPlaybackControllerFactory(playerConfigProvider, trackProvider, rendererProvider);
    }

    @Override
    public VrPlaybackController get() {
        // Arguments are resolved left to right and must stay in the order of
        // VrPlaybackController's constructor.
        return newInstance(playerConfigProvider.get(), trackProvider.get(), rendererProvider.get());
    }
}
