/*
 * Creates coroutine scopes on the default, IO or main dispatcher by passing the matching
 * dispatcher from one DispatcherProviderImpl to ScopeFactory. Each call returns a new, independent
 * supervisor scope, optionally named by the tag.
 */
package com.bitmovin.player.base.scope;

import com.bitmovin.player.base.internal.util.DispatcherProvider;
import com.bitmovin.player.base.internal.util.ScopeProvider;

import kotlinx.coroutines.CoroutineScope;

public final class ScopeProviderImpl implements ScopeProvider {
    /**
     * One instance serves all three create methods and getDispatchers, so callers see the same
     * dispatcher objects that the scopes run on.
     */
    private final DispatcherProvider dispatchers = new DispatcherProviderImpl();

    @Override
    public CoroutineScope createDefaultScope(String tag) {
        return ScopeFactory.createScope(getDispatchers().getDefault(), tag);
    }

    @Override
    public CoroutineScope createIoScope(String tag) {
        return ScopeFactory.createScope(getDispatchers().getIo(), tag);
    }

    @Override
    public CoroutineScope createMainScope(String tag) {
        return ScopeFactory.createScope(getDispatchers().getMain(), tag);
    }

    @Override
    public DispatcherProvider getDispatchers() {
        return this.dispatchers;
    }
}
