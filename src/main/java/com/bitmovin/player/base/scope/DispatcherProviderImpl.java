package com.bitmovin.player.base.scope;

import com.bitmovin.player.base.internal.util.DispatcherProvider;

import mh.d1_2;
import mh.j0_2;
import mh.l2_2;

public final class DispatcherProviderImpl implements DispatcherProvider {
    /**
     * All three dispatchers are fetched once at construction, so each getter always returns the
     * same instance for this provider's lifetime.
     */
    private final j0_2 defaultDispatcher = d1_2.a();
    private final l2_2 mainDispatcher = d1_2.c();
    private final j0_2 ioDispatcher = d1_2.b();

    @Override
    public l2_2 getMain() {
        return this.mainDispatcher;
    }

    @Override
    public j0_2 getDefault() {
        return this.defaultDispatcher;
    }

    @Override
    public j0_2 getIo() {
        return this.ioDispatcher;
    }
}
