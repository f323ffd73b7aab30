/*
 * Declares what an offline download source offers: it turns given options into download requests
 * and track ids, reports its options and download state, takes a listener and can be released.
 */
package com.bitmovin.player.core.download;

import com.bitmovin.media3.exoplayer.offline.DownloadRequest;
import com.bitmovin.player.api.offline.options.OfflineContentOptions;

import java.util.List;

public interface OfflineSource {
    List<DownloadRequest> getDownloadRequests(OfflineContentOptions offlineContentOptions);

    OfflineContentOptions getOptions();

    List<String> getTrackIds(OfflineContentOptions offlineContentOptions);

    boolean isDownloading();

    boolean isFinished();

    void release();

    void setListener(OfflineSourceListener offlineSourceListener);
}
