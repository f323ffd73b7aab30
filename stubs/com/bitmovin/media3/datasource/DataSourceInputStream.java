// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads an open data source as an input stream.
package com.bitmovin.media3.datasource;

import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {
    private final DataSource dataSource;
    private final byte[] single = new byte[1];

    public DataSourceInputStream(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int read() {
        return read(single, 0, 1) == -1 ? -1 : single[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        return length == 0 ? 0 : dataSource.read(buffer, offset, length);
    }
}
