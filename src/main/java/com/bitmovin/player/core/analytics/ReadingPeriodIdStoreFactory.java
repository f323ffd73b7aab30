/*
 * Dagger factory that hands out a new, empty ReadingPeriodIdStore on every get() call, through one
 * shared factory instance that the nested holder class creates lazily.
 */
package com.bitmovin.player.core.analytics;

public final class ReadingPeriodIdStoreFactory implements dagger.internal.Factory<ReadingPeriodIdStore> {
    private static final class InstanceHolder {
        private static final ReadingPeriodIdStoreFactory instance = new ReadingPeriodIdStoreFactory();
    }

    public static ReadingPeriodIdStoreFactory getInstance() {
        return ReadingPeriodIdStoreFactory.InstanceHolder.instance;
    }

    public static ReadingPeriodIdStore createInstance() {
        return new ReadingPeriodIdStore();
    }

    @Override
    public ReadingPeriodIdStore get() {
        return createInstance();
    }
}
