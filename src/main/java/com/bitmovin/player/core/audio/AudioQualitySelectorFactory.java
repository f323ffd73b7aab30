package com.bitmovin.player.core.audio;

/**
 * Supplies TrackGroupIdMapper instances despite its name; the factory is a lazy singleton but each
 * get() builds a new mapper.
 */
public final class AudioQualitySelectorFactory implements dagger.internal.Factory<TrackGroupIdMapper> {
    private static final class InstanceHolder {
        private static final AudioQualitySelectorFactory instance = new AudioQualitySelectorFactory();
    }

    public static AudioQualitySelectorFactory getInstance() {
        return AudioQualitySelectorFactory.InstanceHolder.instance;
    }

    public static TrackGroupIdMapper createInstance() {
        return new TrackGroupIdMapper();
    }

    @Override
    public TrackGroupIdMapper get() {
        return createInstance();
    }
}
