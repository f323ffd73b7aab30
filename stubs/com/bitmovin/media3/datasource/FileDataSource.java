// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads a local file, handed on to androidx.media3's FileDataSource.
package com.bitmovin.media3.datasource;

public final class FileDataSource extends Media3DataSource {
    public FileDataSource() {
        super(new androidx.media3.datasource.FileDataSource());
    }
}
