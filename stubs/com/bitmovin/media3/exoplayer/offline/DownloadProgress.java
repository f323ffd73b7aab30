// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// How far a download has come; shared by a download and its running task.
package com.bitmovin.media3.exoplayer.offline;

public class DownloadProgress {
    public volatile long bytesDownloaded;
    public volatile float percentDownloaded;
}
