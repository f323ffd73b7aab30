// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Where a load reads from: only the uri is kept.
package com.bitmovin.media3.datasource;

public final class DataSpec {
    public final android.net.Uri uri;

    public DataSpec(android.net.Uri uri) {
        this.uri = uri;
    }
}
