// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Hands a local data source on to androidx.media3's own.
package com.bitmovin.media3.datasource;

import android.net.Uri;

import java.io.IOException;

abstract class Media3DataSource implements DataSource {
    private final androidx.media3.datasource.DataSource delegate;

    Media3DataSource(androidx.media3.datasource.DataSource delegate) {
        this.delegate = delegate;
    }

    /** The stand-in's TransferListener has no callbacks yet, so there is nothing to tell it. */
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) {
        try {
            return delegate.open(new androidx.media3.datasource.DataSpec.Builder()
                    .setUri(dataSpec.uri)
                    .setPosition(dataSpec.position)
                    .setLength(dataSpec.length)
                    .setFlags(dataSpec.flags)
                    .build());
        } catch (IOException e) {
            throw DataSourceExceptions.unchecked(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        try {
            return delegate.read(buffer, offset, length);
        } catch (IOException e) {
            throw DataSourceExceptions.unchecked(e);
        }
    }

    @Override
    public Uri getUri() {
        return delegate.getUri();
    }

    @Override
    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            throw DataSourceExceptions.unchecked(e);
        }
    }
}
