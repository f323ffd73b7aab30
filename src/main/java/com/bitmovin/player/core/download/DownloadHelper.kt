/*
 * Holds stateless helpers: a weight for each download, used when averaging progress, and factories
 * for the handler thread, the handlers and the progress tracker that DownloadProgressTracker
 * builds through them.
 */
package com.bitmovin.player.core.download

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.player.core.download2.OfflineDownloadManager
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.offline.OfflineStreamKey

object DownloadHelper {
    /**
     * Weight of a download when averaging the progress of several downloads.
     */
    @JvmStatic
    fun getDownloadWeight(download: Download): Int {
        // WebVTT requests are matched by mime type before any stream key is read, so a WebVTT
        // download always weighs 1.
        if (download.request.mimeType == MediaFormat.MediaTypeKind.WebVtt.mimeType) {
            return 1
        }

        // Only the first stream key decides the weight, and a key that is not an OfflineStreamKey
        // counts as missing.
        val firstStreamKey = download.request.streamKeys.firstOrNull() as? OfflineStreamKey

        val weight = firstStreamKey?.let {
            when (it.trackType) {
                C.TRACK_TYPE_AUDIO -> 4
                C.TRACK_TYPE_VIDEO -> 10
                C.TRACK_TYPE_TEXT -> 1
                else -> null
            }
        }

        // No key, or a track type other than audio, video or text, falls back to 5.
        return weight ?: 5
    }

    @JvmStatic
    fun createHandlerThread(name: String) = HandlerThread(name)

    @JvmStatic
    fun createHandler(looper: Looper) = Handler(looper)

    @JvmStatic
    fun createProgressTracker(downloadManager: OfflineDownloadManager, updateInterval: Long) : DownloadProgressTracker {
        return DownloadProgressTracker(downloadManager, updateInterval)
    }
}
