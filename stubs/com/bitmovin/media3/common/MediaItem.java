// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A media item: where the media is and the tag its owner gave it.
package com.bitmovin.media3.common;

public final class MediaItem {
    /** Null when the item names no media. */
    public final LocalConfiguration localConfiguration;

    private MediaItem(LocalConfiguration localConfiguration) {
        this.localConfiguration = localConfiguration;
    }

    public static final class LocalConfiguration {
        public final String uri;
        public final Object tag;

        private LocalConfiguration(String uri, Object tag) {
            this.uri = uri;
            this.tag = tag;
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

        /** Without a uri the item has no local configuration, and so no tag. */
        public MediaItem build() {
            return new MediaItem(uri == null ? null : new LocalConfiguration(uri, tag));
        }
    }
}
