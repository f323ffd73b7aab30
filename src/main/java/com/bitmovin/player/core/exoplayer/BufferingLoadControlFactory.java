/*
 * Supplies BufferingLoadControl objects to a Dagger graph through one shared factory; create() and
 * get() each build a new control.
 */
package com.bitmovin.player.core.exoplayer;

import dagger.internal.Factory;

public final class BufferingLoadControlFactory implements Factory<BufferingLoadControl> {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and JVM class
     * initialization makes that step thread-safe.
     */
    private static final class SingletonHolder {
        private static final BufferingLoadControlFactory INSTANCE = new BufferingLoadControlFactory();
    }

    public static BufferingLoadControlFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static BufferingLoadControl create() {
        return new BufferingLoadControl();
    }

    @Override
    public BufferingLoadControl get() {
        return create();
    }
}
