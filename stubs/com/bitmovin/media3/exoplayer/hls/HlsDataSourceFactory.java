// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Creates the data sources of an HLS source, one per data type (media, playlist, key, …).
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.datasource.DataSource;

public interface HlsDataSourceFactory {
    DataSource createDataSource(int dataType);
}
