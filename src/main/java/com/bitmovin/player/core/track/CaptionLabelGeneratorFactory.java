/*
 * Supplies CaptionLabelGenerator objects to a Dagger graph through one shared factory; create()
 * and get() each build a new generator.
 */
package com.bitmovin.player.core.track;

import dagger.internal.Factory;

public final class CaptionLabelGeneratorFactory implements Factory<CaptionLabelGenerator> {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and JVM class
     * initialization makes that step thread-safe.
     */
    private static final class SingletonHolder {
        private static final CaptionLabelGeneratorFactory INSTANCE = new CaptionLabelGeneratorFactory();
    }

    public static CaptionLabelGeneratorFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static CaptionLabelGenerator create() {
        return new CaptionLabelGenerator();
    }

    @Override
    public CaptionLabelGenerator get() {
        return create();
    }
}
