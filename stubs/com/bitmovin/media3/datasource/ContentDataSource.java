// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads a content uri, handed on to androidx.media3's ContentDataSource.
package com.bitmovin.media3.datasource;

import android.content.Context;

public final class ContentDataSource extends Media3DataSource {
    public ContentDataSource(Context context) {
        super(new androidx.media3.datasource.ContentDataSource(context));
    }
}
