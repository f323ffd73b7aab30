// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Where a load reads from: the uri, the http method, body and headers, the byte range and flags.
package com.bitmovin.media3.datasource;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_HEAD = 3;

    public final Uri uri;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    public final long position;
    /** The bytes to read, or C.LENGTH_UNSET (-1) for all from the position on. */
    public final long length;
    public final int flags;
    /** The cache key of the data, when its request names one (else the uri is the key). */
    public String key;

    public DataSpec(Uri uri) {
        this(uri, HTTP_METHOD_GET, null, Collections.emptyMap(), 0, -1, 0);
    }

    private DataSpec(Uri uri, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders, long position, long length, int flags) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody;
        this.httpRequestHeaders = httpRequestHeaders;
        this.position = position;
        this.length = length;
        this.flags = flags;
    }

    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public static final class Builder {
        private final DataSpec base;
        private Uri uri;
        private int httpMethod;
        private byte[] httpBody;

        private Builder(DataSpec base) {
            this.base = base;
            this.uri = base.uri;
            this.httpMethod = base.httpMethod;
            this.httpBody = base.httpBody;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setHttpMethod(int httpMethod) {
            return new Builder(new DataSpec(uri, httpMethod, base.httpBody, base.httpRequestHeaders, base.position, base.length, base.flags));
        }

        public Builder setHttpBody(byte[] httpBody) {
            return new Builder(new DataSpec(uri, base.httpMethod, httpBody, base.httpRequestHeaders, base.position, base.length, base.flags));
        }

        public Builder setHttpRequestHeaders(Map<String, String> httpRequestHeaders) {
            return new Builder(new DataSpec(uri, base.httpMethod, base.httpBody, httpRequestHeaders, base.position, base.length, base.flags));
        }

        public DataSpec build() {
            return new DataSpec(uri, httpMethod, httpBody, base.httpRequestHeaders, base.position, base.length, base.flags);
        }
    }
}
