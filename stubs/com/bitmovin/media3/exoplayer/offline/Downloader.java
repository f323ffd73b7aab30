// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
package com.bitmovin.media3.exoplayer.offline;

import java.io.IOException;

public interface Downloader {
    interface ProgressListener {
        void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded);
    }

    void download(ProgressListener progressListener) throws IOException, InterruptedException;

    void cancel();

    void remove();
}
