/*
 * Builds an OfflineDownloadManager, passing every argument through unchanged, so callers do not
 * depend on its constructor.
 */
package com.bitmovin.player.core.download2

import android.content.Context
import com.bitmovin.media3.exoplayer.offline.DownloaderFactory
import com.bitmovin.media3.exoplayer.offline.WritableDownloadIndex
import java.io.File

internal fun createOfflineDownloadManager(
    context: Context,
    downloadIndex: WritableDownloadIndex,
    downloaderFactory: DownloaderFactory,
    downloadStateFile: File,
    completedTaskCountFile: File,
    completedTaskWeightFile: File
) = OfflineDownloadManager(
    context,
    downloadIndex,
    downloaderFactory,
    downloadStateFile,
    completedTaskCountFile,
    completedTaskWeightFile
)
