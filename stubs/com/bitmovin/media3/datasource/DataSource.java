// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A source of data that media is loaded from.
package com.bitmovin.media3.datasource;

public interface DataSource {
    void addTransferListener(TransferListener transferListener);

    interface Factory {
        DataSource createDataSource();
    }
}
