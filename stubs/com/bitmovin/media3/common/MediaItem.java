// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A media item: where the media is, its mime type, side-loaded subtitles, live offset and the tag its owner gave it.
package com.bitmovin.media3.common;

import java.util.Collections;
import java.util.List;

/**
 * Only the local and live configurations are kept here; media3's item also carries a media id,
 * metadata, and clipping and request settings.
 */
public final class MediaItem {
    /** Null when the item names no media. */
    public final LocalConfiguration localConfiguration;
    /** Null when the item sets no live offset of its own. */
    public final LiveConfiguration liveConfiguration;

    private MediaItem(LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration) {
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
    }

    /** A builder of an item with this one's values, as media3's. */
    public Builder buildUpon() {
        Builder builder = new Builder().setLiveConfiguration(liveConfiguration);
        if (localConfiguration != null) {
            builder.setUri(localConfiguration.uri).setMimeType(localConfiguration.mimeType).setTag(localConfiguration.tag)
                    .setStreamKeys(localConfiguration.streamKeys).setSubtitleConfigurations(localConfiguration.subtitleConfigurations);
        }
        return builder;
    }

    public static final class LocalConfiguration {
        public final android.net.Uri uri;
        public final String mimeType;
        public final Object tag;
        public final List<StreamKey> streamKeys;
        public final List<SubtitleConfiguration> subtitleConfigurations;
        /** No caller sets one: loads are cached under their uri. */
        public final String customCacheKey = null;

        private LocalConfiguration(Builder builder) {
            this.uri = android.net.Uri.parse(builder.uri);
            this.mimeType = builder.mimeType;
            this.tag = builder.tag;
            this.streamKeys = builder.streamKeys;
            this.subtitleConfigurations = builder.subtitleConfigurations;
        }
    }

    /** How far behind the live edge the item plays. */
    public static final class LiveConfiguration {
        /**
         * Only the target offset is kept; media3's LiveConfiguration also holds minimum and
         * maximum offsets and playback speeds.
         */
        public final long targetOffsetMs;

        private LiveConfiguration(long targetOffsetMs) {
            this.targetOffsetMs = targetOffsetMs;
        }

        public static final class Builder {
            private long targetOffsetMs = C.TIME_UNSET;

            public Builder setTargetOffsetMs(long targetOffsetMs) {
                this.targetOffsetMs = targetOffsetMs;
                return this;
            }

            public LiveConfiguration build() {
                return new LiveConfiguration(targetOffsetMs);
            }
        }
    }

    /** A side-loaded subtitle file of the item. */
    public static final class SubtitleConfiguration {
        public final android.net.Uri uri;
        public final String mimeType;
        public final String language;
        public final String label;
        public final int selectionFlags;
        public final int roleFlags;

        private SubtitleConfiguration(Builder builder) {
            this.uri = builder.uri;
            this.mimeType = builder.mimeType;
            this.language = builder.language;
            this.label = builder.label;
            this.selectionFlags = builder.selectionFlags;
            this.roleFlags = builder.roleFlags;
        }

        public static final class Builder {
            private final android.net.Uri uri;
            private String mimeType;
            private String language;
            private String label;
            private int selectionFlags;
            private int roleFlags;

            public Builder(android.net.Uri uri) {
                this.uri = uri;
            }

            public Builder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public Builder setLanguage(String language) {
                this.language = language;
                return this;
            }

            public Builder setLabel(String label) {
                this.label = label;
                return this;
            }

            public Builder setSelectionFlags(int selectionFlags) {
                this.selectionFlags = selectionFlags;
                return this;
            }

            public Builder setRoleFlags(int roleFlags) {
                this.roleFlags = roleFlags;
                return this;
            }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(this);
            }
        }
    }

    public static final class Builder {
        private String uri;
        private Object tag;
        private String mimeType;
        private List<StreamKey> streamKeys = Collections.emptyList();
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();
        /** Unset (no target offset) unless set, as media3's. */
        private LiveConfiguration liveConfiguration = new LiveConfiguration.Builder().build();

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setUri(android.net.Uri uri) {
            return setUri(uri == null ? null : uri.toString());
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A null list is stored as null in this stub, where media3's setter stores an empty list
         * instead.
         */
        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            this.streamKeys = streamKeys;
            return this;
        }

        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            this.subtitleConfigurations = subtitleConfigurations;
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            this.liveConfiguration = liveConfiguration;
            return this;
        }

        /** Without a uri the item has no local configuration, and so no tag. */
        public MediaItem build() {
            return new MediaItem(uri == null ? null : new LocalConfiguration(this), liveConfiguration);
        }
    }
}
