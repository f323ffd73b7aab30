/*
 * Downloads or deletes a progressive file as a single stream. The base class does the shared work.
 * This class adds one download request, or one track id, for the file under a fixed stream key,
 * chosen by the video option's action. Every download status change or removal updates the state.
 * The progress tracker then decides whether the source reports stopped or completed.
 */
package com.bitmovin.player.core.progressive

import android.content.Context
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.offline.DownloadRequest
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.core.download.AbstractOfflineSource
import com.bitmovin.player.core.download.createSingleVideoOptions
import com.bitmovin.player.core.download.getVideoAction
import com.bitmovin.player.core.download2.createDownloadHelper
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.offline.serializeContent
import com.bitmovin.player.offline.OfflineContent

/**
 * Offline source of a progressive file: one video option for the whole file, whose state is the
 * source's own state.
 */
internal class ProgressiveOfflineSource(
    offlineContent: OfflineContent,
    userAgent: String,
    context: Context,
    warningCallback: WarningCallback,
) : AbstractOfflineSource(
    offlineContent = offlineContent,
    userAgent = userAgent,
    context = context,
    downloadType = MediaFormat.ContainerFormat.Mp4.mimeType,
    warningCallback = warningCallback,
) {
    /**
     * The file's download id, built from the fixed key (0, 0, 0). It is recomputed through
     * getStreamId on each read.
     */
    private val fileId get() = getStreamId(FILE_STREAM_KEY)

    override fun createHelper(downloadDataSourceFactory: DataSource.Factory, context: Context): DownloadHelper =
        createDownloadHelper(getUri(), getDownloadType(), context, downloadDataSourceFactory)

    override fun getOptions(): OfflineContentOptions {
        // Options exist only once preparation has finished. Before that, check throws
        // IllegalStateException.
        check(isFinished()) { "ProgressiveOfflineSource not prepared" }
        return createSingleVideoOptions(state, getThumbnailEntry())
    }

    override fun getDownloadRequests(offlineContentOptions: OfflineContentOptions): List<DownloadRequest> {
        val requests = super.getDownloadRequests(offlineContentOptions).toMutableList()
        // Only the Download action adds a request. The request's data holds the serialized offline
        // content.
        if (getVideoAction(offlineContentOptions) == OfflineOptionEntryAction.Download) {
            requests += DownloadRequest.Builder(fileId, getUri())
                .setMimeType(getDownloadType())
                .setData(getOfflineContent().serializeContent())
                .build()
        }
        return requests
    }

    override fun getTrackIds(offlineContentOptions: OfflineContentOptions): List<String> {
        val trackIds = super.getTrackIds(offlineContentOptions).toMutableList()
        // A Delete action adds the file's id to the ids that the base class returns.
        if (getVideoAction(offlineContentOptions) == OfflineOptionEntryAction.Delete) {
            trackIds += fileId
        }
        return trackIds
    }

    override fun onInitialize() = Unit

    override fun onTracksLoaded(trackStates: Array<com.bitmovin.player.core.storage.TrackStateEntry>) {
        // Each saved track state updates this source's state one by one, in array order.
        trackStates.forEach { updateStateFromTrack(it) }
    }

    override fun onDownloadStatusChanged(download: Download) {
        super.onDownloadStatusChanged(download)
        // onStopped is called when the state changed and either the download did not complete, or
        // it completed while isDownloading() is still true. A completed download with
        // isDownloading() false does not call onStopped here.
        if (updateState(download) && (download.state != Download.STATE_COMPLETED || isDownloading())) {
            onStopped()
        }
    }

    override fun removeDownload(download: Download) {
        super.removeDownload(download)
        // If resetting changed the state, the source reports stopped while tasks are still active,
        // and completed when none are.
        if (resetState()) {
            if (getProgressTracker().hasActiveTasks()) onStopped() else onCompleted()
        }
    }

    private companion object {
        /**
         * Period, group and stream 0: the file's only stream, used for both requests and
         * deletions.
         */
        val FILE_STREAM_KEY = com.bitmovin.media3.common.StreamKey(0, 0, 0)
    }
}
