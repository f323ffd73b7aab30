// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A source of data that media is loaded from. As in the engine, open, read and close declare no checked
// exception; an IOException passes through them unchecked.
package com.bitmovin.media3.datasource;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface DataSource {
    void addTransferListener(TransferListener transferListener);

    /** Opens the source for the data spec; returns the bytes that can be read, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec);

    /** Reads up to length bytes; returns C.RESULT_END_OF_INPUT (-1) at the end. */
    int read(byte[] buffer, int offset, int length);

    /** The uri that is read from while open, else null. */
    Uri getUri();

    default Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
