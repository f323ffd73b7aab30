// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// What to download: an id, the uri and mime type, the streams (stream keys) and the caller's data.
package com.bitmovin.media3.exoplayer.offline;

import android.net.Uri;

import com.bitmovin.media3.common.StreamKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DownloadRequest {
    public final String id;
    public final Uri uri;
    public final String mimeType;
    public final List<StreamKey> streamKeys;
    public final byte[] keySetId;
    public final String customCacheKey;
    public final byte[] data;

    /**
     * Unlike media3, which copies keySetId and data and rejects a custom cache key for DASH, HLS
     * or SmoothStreaming requests, this stub keeps the given arrays and accepts any cache key.
     */
    private DownloadRequest(String id, Uri uri, String mimeType, List<StreamKey> streamKeys,
            byte[] keySetId, String customCacheKey, byte[] data) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.streamKeys = Collections.unmodifiableList(new ArrayList<>(streamKeys));
        this.keySetId = keySetId;
        this.customCacheKey = customCacheKey;
        this.data = data != null ? data : new byte[0];
    }

    public static final class Builder {
        private final String id;
        private final Uri uri;
        private String mimeType;
        private List<StreamKey> streamKeys = Collections.emptyList();
        private byte[] keySetId;
        private String customCacheKey;
        private byte[] data;

        public Builder(String id, Uri uri) {
            this.id = id;
            this.uri = uri;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            this.streamKeys = streamKeys;
            return this;
        }

        public Builder setKeySetId(byte[] keySetId) {
            this.keySetId = keySetId;
            return this;
        }

        public Builder setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(id, uri, mimeType, streamKeys, keySetId, customCacheKey, data);
        }
    }
}
