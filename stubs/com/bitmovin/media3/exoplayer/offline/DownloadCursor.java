// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Walks the downloads that an index gave.
package com.bitmovin.media3.exoplayer.offline;

import java.io.Closeable;
import java.util.List;

public class DownloadCursor implements Closeable {
    private final List<Download> downloads;
    private int position = -1;

    public DownloadCursor(List<Download> downloads) {
        this.downloads = downloads;
    }

    public Download getDownload() {
        return downloads.get(position);
    }

    public int getCount() {
        return downloads.size();
    }

    public boolean moveToFirst() {
        position = 0;
        return position < downloads.size();
    }

    public boolean moveToNext() {
        position++;
        return position < downloads.size();
    }

    @Override
    public void close() {}
}
