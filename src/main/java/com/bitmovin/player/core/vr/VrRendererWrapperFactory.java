/*
 * Dagger factory that wraps the VrRenderer from its provider in a new VrRendererWrapper on each
 * get() call. newInstance builds the wrapper directly from a renderer that is already resolved,
 * and create() is a static alias for the constructor.
 */
package com.bitmovin.player.core.vr;

import com.bitmovin.player.api.vr.VrRenderer;

public final class VrRendererWrapperFactory implements dagger.internal.Factory<VrRendererWrapper> {
    private final javax.inject.Provider<VrRenderer> rendererProvider;

    public VrRendererWrapperFactory(javax.inject.Provider<VrRenderer>  rendererProvider) {
        this.rendererProvider = rendererProvider;
    }

    public static VrRendererWrapper newInstance(VrRenderer innerRenderer) {
        return new VrRendererWrapper(innerRenderer);
    }

    public static VrRendererWrapperFactory create(javax.inject.Provider<VrRenderer>  rendererProvider) {
        return new VrRendererWrapperFactory(rendererProvider);
    }

    @Override
    public VrRendererWrapper get() {
        return newInstance(rendererProvider.get());
    }
}
