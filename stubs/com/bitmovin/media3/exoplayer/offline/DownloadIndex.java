// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
package com.bitmovin.media3.exoplayer.offline;

import java.io.IOException;

public interface DownloadIndex {
    Download getDownload(String id) throws IOException;

    /** The downloads in any of the states, or all of them when none is given. */
    DownloadCursor getDownloads(int... states) throws IOException;
}
