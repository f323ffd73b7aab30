package com.bitmovin.player.offline.service

import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.core.download.stateFromCode

/** What a download's notification shows of it: its state, percentage (-1 unknown) and bytes. */
class BitmovinDownloadState(
    val state: OfflineOptionEntryState,
    val downloadedPercentage: Float,
    val downloadedBytes: Long,
) {
    internal constructor(download: Download) :
        this(stateFromCode(download.state), download.percentDownloaded, download.bytesDownloaded)
}
