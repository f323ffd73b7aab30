package com.bitmovin.player.core.vr;

import com.bitmovin.player.api.vr.VrApi;
import com.bitmovin.player.core.event.EventEmitter2;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.track.TrackProvider;

/**
 * Each get() builds a separate VrSession; no session is cached or shared between calls.
 */
public final class VrSessionFactory implements ye.b_2<VrSession> {
    private final qg.a_2<EventEmitter2> playerConfigProvider;
    private final qg.a_2<SourceProvider> sourceProvider;
    private final qg.a_2<TrackProvider> trackProvider;
    private final qg.a_2<VrApi> vrApiProvider;
    private final qg.a_2<VrRendererWrapper> rendererProvider;

    public VrSessionFactory(qg.a_2<EventEmitter2>  playerConfigProvider, qg.a_2<SourceProvider>  sourceProvider, qg.a_2<TrackProvider>  trackProvider, qg.a_2<VrApi>  vrApiProvider, qg.a_2<VrRendererWrapper>  rendererProvider) {
        this.playerConfigProvider = playerConfigProvider;
        this.sourceProvider = sourceProvider;
        this.trackProvider = trackProvider;
        this.vrApiProvider = vrApiProvider;
        this.rendererProvider = rendererProvider;
    }

    public static VrSession newInstance(EventEmitter2 playerConfig, SourceProvider sourceProvider, TrackProvider trackProvider, VrApi vrApi, VrRendererWrapper renderer) {
        return new VrSession(playerConfig, sourceProvider, trackProvider, vrApi, renderer);
    }

    public static VrSessionFactory create(qg.a_2<EventEmitter2>  playerConfigProvider, qg.a_2<SourceProvider>  sourceProvider, qg.a_2<TrackProvider>  trackProvider, qg.a_2<VrApi>  vrApiProvider, qg.a_2<VrRendererWrapper>  rendererProvider) {
        return new VrSessionFactory(playerConfigProvider, sourceProvider, trackProvider, vrApiProvider, rendererProvider);
    }

    @Override
    public VrSession get() {
        // Every provider is resolved on each call, left to right in constructor order, so a
        // provider that creates objects hands each session its own.
        return newInstance(playerConfigProvider.get(), sourceProvider.get(), trackProvider.get(), vrApiProvider.get(), rendererProvider.get());
    }
}
