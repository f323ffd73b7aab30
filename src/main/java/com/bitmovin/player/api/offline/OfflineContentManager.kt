package com.bitmovin.player.api.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.download.OfflineContentManager2
import com.bitmovin.player.core.download.OfflineDownloadController
import com.bitmovin.player.core.download.OfflineSourceListener
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.offline.DownloaderFactory
import com.bitmovin.player.core.offline.OfflineContentUtils
import com.bitmovin.player.offline.OfflineContent

/** Settings of all offline downloads. */
class OfflineConfig(val maxSimultaneousSegmentDownloads: Int = 2)

/**
 * Downloads and deletes the renditions of one source, kept in the folder named by its id under a
 * root folder: lists the source's options, processes the actions set on them and tells its
 * listener of states and progress.
 */
class OfflineContentManager private constructor(
    private val offlineContent: OfflineContent,
    context: Context,
    private val listener: OfflineContentManagerListener,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sourceConfig = offlineContent.sourceConfig
    private val warningCallback = WarningCallback { _, _ -> }
    private val userAgent = OfflineContentUtils.userAgent(context)
    private val downloadManager =
        OfflineDownloadController.getDownloadManager(offlineContent, context, userAgent, warningCallback)
    private val source: OfflineContentManager2 =
        DownloaderFactory.createDownloader(offlineContent, userAgent, context, warningCallback)
    private var prepareFailed = false
    private var released = false

    private val sourceListener = object : OfflineSourceListener {
        override fun onProgress(progress: Float) = onMain { listener.onProgress(sourceConfig, progress) }

        override fun onCompleted() = onMain { listener.onCompleted(sourceConfig, source.options) }

        override fun onStopped() = onMain { listener.onOptionsAvailable(sourceConfig, source.options) }

        override fun onResumed() = onMain { listener.onResumed(sourceConfig) }

        override fun onSuspended() = onMain { listener.onSuspended(sourceConfig) }

        override fun onError(code: OfflineErrorCode, message: String?, exception: Exception?) {
            // the source reports a failed preparation as a general error: it has no options then
            if (code == OfflineErrorCode.General) prepareFailed = true
            onMain { listener.onError(sourceConfig, code, message) }
        }
    }

    init {
        source.setListener(sourceListener)
    }

    private fun onMain(block: () -> Unit) {
        mainHandler.post { if (!released) block() }
    }

    /** Tells the listener the source's options once its download helper is prepared. */
    fun getOptions() {
        check(!released) { "The offline content manager was released." }
        val check = object : Runnable {
            override fun run() {
                when {
                    released || prepareFailed -> Unit
                    source.isFinished -> listener.onOptionsAvailable(sourceConfig, source.options)
                    else -> mainHandler.postDelayed(this, OPTIONS_POLL_INTERVAL_MS)
                }
            }
        }
        mainHandler.post(check)
    }

    /** Queues the downloads and deletions that the options' actions ask for. */
    fun process(options: OfflineContentOptions) {
        check(!released) { "The offline content manager was released." }
        source.getDownloadRequests(options).forEach { downloadManager.addDownload(it) }
        source.getTrackIds(options).forEach { downloadManager.removeDownload(it) }
    }

    /** Deletes every download of the content. */
    fun deleteAll() {
        check(!released) { "The offline content manager was released." }
        val prefix = OfflineContentUtils.getContentIdPrefix(offlineContent)
        val ids = mutableListOf<String>()
        downloadManager.downloadIndex.getDownloads().use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    ids += cursor.download.request.id
                } while (cursor.moveToNext())
            }
        }
        ids.filter { it.startsWith(prefix) }.forEach { downloadManager.removeDownload(it) }
    }

    /** Pauses the downloads of the content's folder; the listener hears when they stopped. */
    fun suspend() = downloadManager.pauseDownloads()

    fun resume() = downloadManager.resumeDownloads()

    fun release() {
        if (released) return
        released = true
        mainHandler.removeCallbacksAndMessages(null)
        source.release()
    }

    companion object {
        private const val OPTIONS_POLL_INTERVAL_MS = 20L
        private var offlineConfig = OfflineConfig()

        /** A manager for [sourceConfig], kept in the folder [id] under [location]. */
        @JvmStatic
        fun getOfflineContentManager(
            sourceConfig: SourceConfig,
            location: String,
            id: String,
            listener: OfflineContentManagerListener,
            context: Context,
        ) = OfflineContentManager(OfflineContent(id, location, sourceConfig), context, listener)

        @JvmStatic
        fun getOfflineConfig(): OfflineConfig = offlineConfig
    }
}
