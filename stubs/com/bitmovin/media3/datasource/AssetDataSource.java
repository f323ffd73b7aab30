// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads an asset of the app, handed on to androidx.media3's AssetDataSource.
package com.bitmovin.media3.datasource;

import android.content.Context;

public final class AssetDataSource extends Media3DataSource {
    public AssetDataSource(Context context) {
        super(new androidx.media3.datasource.AssetDataSource(context));
    }
}
