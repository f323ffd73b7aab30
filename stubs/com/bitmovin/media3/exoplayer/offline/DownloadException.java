// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A download that cannot go on: here, a stored track state that no parser reads.
package com.bitmovin.media3.exoplayer.offline;

import java.io.IOException;

public final class DownloadException extends IOException {
    public DownloadException(String message) {
        super(message);
    }
}
