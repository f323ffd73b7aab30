package com.bitmovin.player.core.vr;

import com.bitmovin.player.api.vr.VrRenderer;

public final class VrRendererWrapperFactory implements ye.b_2<VrRendererWrapper> {
    private final qg.a_2<VrRenderer> rendererProvider;

    public VrRendererWrapperFactory(qg.a_2<VrRenderer>  rendererProvider) {
        this.rendererProvider = rendererProvider;
    }

    public static VrRendererWrapper newInstance(VrRenderer innerRenderer) {
        return new VrRendererWrapper(innerRenderer);
    }

    public static VrRendererWrapperFactory create(qg.a_2<VrRenderer>  rendererProvider) {
        return new VrRendererWrapperFactory(rendererProvider);
    }

    @Override
    public VrRendererWrapper get() {
        // The inner renderer is fetched fresh each call and wrapped in a new VrRendererWrapper; no
        // wrapper is reused.
        return newInstance(rendererProvider.get());
    }
}
