/*
 * Dagger factory that itself exists once, through a holder class loaded on the first
 * getInstance(), but whose get() returns a new DrmSessionManagerCache on every call.
 */
package com.bitmovin.player.core.drm2;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<DrmSessionManagerCache> {
    private static final class InstanceHolder {
        private static final SingletonFactory INSTANCE = new SingletonFactory();
    }

    public static SingletonFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static DrmSessionManagerCache createInstance() {
        return new DrmSessionManagerCache();
    }

    @Override
    public DrmSessionManagerCache get() {
        return createInstance();
    }
}
