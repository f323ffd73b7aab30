/*
 * Dagger factory with one lazily created shared instance, held by the nested holder class, that
 * returns a new VrStateStore on every get() call.
 */
package com.bitmovin.player.core.vr;

import dagger.internal.Factory;

public final class VrStateStoreFactory implements Factory<VrStateStore> {
    private static final class InstanceHolder {
        private static final VrStateStoreFactory instance = new VrStateStoreFactory();
    }

    public static VrStateStoreFactory getInstance() {
        return VrStateStoreFactory.InstanceHolder.instance;
    }

    public static VrStateStore createInstance() {
        return new VrStateStore();
    }

    @Override
    public VrStateStore get() {
        return createInstance();
    }
}
