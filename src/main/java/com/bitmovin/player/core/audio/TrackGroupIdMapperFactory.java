package com.bitmovin.player.core.audio;

/**
 * Supplies TrackGroupIdMapper instances; the factory is a lazy singleton but each
 * get() builds a new mapper.
 */
public final class TrackGroupIdMapperFactory implements dagger.internal.Factory<TrackGroupIdMapper> {
    private static final class InstanceHolder {
        private static final TrackGroupIdMapperFactory instance = new TrackGroupIdMapperFactory();
    }

    public static TrackGroupIdMapperFactory getInstance() {
        return TrackGroupIdMapperFactory.InstanceHolder.instance;
    }

    public static TrackGroupIdMapper createInstance() {
        return new TrackGroupIdMapper();
    }

    @Override
    public TrackGroupIdMapper get() {
        return createInstance();
    }
}
