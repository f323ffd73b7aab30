/*
 * Supplies DefaultState, which has no dependencies, to Dagger. A single shared factory is reached
 * through getInstance, and each get() builds a new DefaultState.
 */
package com.bitmovin.player.core.factories;

import dagger.internal.Factory;

public final class DefaultStateProviderFactory implements Factory<DefaultState> {

    // Holds the lazily created shared instance.
    private static final class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which happens on the first getInstance
         * call.
         */
        private static final DefaultStateProviderFactory INSTANCE = new DefaultStateProviderFactory();
    }

    public static DefaultStateProviderFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static DefaultState createStateProvider() {
        return new DefaultState();
    }

    @Override // dagger.internal.Factory
    public DefaultState get() {
        return createStateProvider();
    }
}
