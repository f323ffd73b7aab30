package com.bitmovin.player.api.offline

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadManager
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.event.OfflineEvent
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.download.OfflineSource
import com.bitmovin.player.core.download.OfflineDownloadController
import com.bitmovin.player.core.download.OfflineSourceListener
import com.bitmovin.player.core.event.OfflineEventEmitter
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.messages.DeficiencyMessages
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.messages.toOfflineWarningCode
import com.bitmovin.player.core.drm.DrmStorage
import com.bitmovin.player.core.offline.getDrmLicenseFile
import com.bitmovin.player.core.offline.OfflineSourceFactory
import com.bitmovin.player.core.offline.OfflineContentUtils
import com.bitmovin.player.core.offline2.NetworkConnectionStateProvider
import com.bitmovin.player.core.offline2.OfflineDrmLicenseManager
import com.bitmovin.player.core.offline2.OfflineDrmUpdateHandler
import com.bitmovin.player.core.offline2.OfflineLicenseManager
import com.bitmovin.player.core.storage.ProgressiveStreamKey
import com.bitmovin.player.core.storage.SerializableStreamKey
import com.bitmovin.player.core.storage.ThumbnailTrackKey
import com.bitmovin.player.core.storage.TrackStateEntry
import com.bitmovin.player.core.storage.TrackStateFileProvider
import com.bitmovin.player.core.streamkey.DashStreamKey
import com.bitmovin.player.core.streamkey.HlsStreamKey
import com.bitmovin.player.core.streamkey.SmoothStreamKey
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.service.BitmovinDownloadService
import kotlin.reflect.KClass

/** Settings of all offline downloads. */
class OfflineConfig(val maxSimultaneousSegmentDownloads: Int = 2)

/**
 * Downloads and deletes the renditions of one source, kept in the folder named by its id under a
 * root folder: lists the source's options, processes the actions set on them and tells its
 * listener of states and progress. It keeps the source's offline DRM licence: fetched once a download
 * completes, renewed or released when asked, removed when no rendition is left; its failures reach
 * the listener's onError, its warnings and notes (and the warnings of its sources' data) the
 * [OfflineEvent] listeners added with [on]. Processing or resuming downloads starts the download
 * service, which shows their notifications; [getOfflineSourceConfig] gives what was downloaded for
 * playback.
 */
class OfflineContentManager private constructor(
    private val offlineContent: OfflineContent,
    context: Context,
    private val listener: OfflineContentManagerListener,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sourceConfig = offlineContent.sourceConfig
    private val eventEmitter = OfflineEventEmitter(mainHandler)
    private val warningCallback = WarningCallback { code, message ->
        eventEmitter.emit(OfflineEvent.Warning(code.toOfflineWarningCode(), message))
    }
    private val userAgent = OfflineContentUtils.userAgent(context)
    private val downloadManager =
        OfflineDownloadController.getDownloadManager(offlineContent, context, userAgent, warningCallback)
    private val source: OfflineSource =
        OfflineSourceFactory.createOfflineSource(offlineContent, userAgent, context, warningCallback)
    private var prepareFailed = false
    private var released = false
    private val appContext = context.applicationContext
    private val licenseManager: OfflineLicenseManager = OfflineDrmLicenseManager(
        offlineContent, listener, eventEmitter, context, NetworkConnectionStateProvider(context), ScopeProvider.create(),
    )
    private val drmThread = HandlerThread("OfflineDrmUpdate").apply { start() }
    private val drmUpdateHandler = OfflineDrmUpdateHandler().apply {
        configure(Handler(drmThread.looper), userAgent) { _, code, args ->
            // the handler's source and player codes as the offline code of the same name
            val offlineCode = OfflineErrorCode.entries.firstOrNull { it.name == (code as Enum<*>).name }
            val message = DeficiencyMessages.getMessage(appContext, code, *args)
            eventEmitter.emit(OfflineEvent.Error(offlineCode ?: OfflineErrorCode.General, message))
        }
    }
    private val downloadListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            if (download.state == Download.STATE_COMPLETED) writeTrackStates()
            drmUpdateHandler.onDownloadCompleted(offlineContent, download)
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            writeTrackStates()
            drmUpdateHandler.onDownloadUpdated(offlineContent, download)
        }
    }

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
        downloadManager.addListener(downloadListener)
        eventEmitter.on(OfflineEvent.Error::class) { if (!released) listener.onError(sourceConfig, it.code, it.message) }
    }

    /** Records the content's downloaded renditions in its track state file, which the licence task reads. */
    private fun writeTrackStates() {
        val entries = mutableListOf<TrackStateEntry>()
        downloadManager.downloadIndex.getDownloads(Download.STATE_COMPLETED).use { cursor ->
            while (cursor.moveToNext()) {
                val request = cursor.download.request
                if (request.mimeType == MediaFormat.MediaTypeKind.WebVtt.mimeType) {
                    entries += TrackStateEntry(ThumbnailTrackKey(), Download.STATE_COMPLETED)
                } else {
                    request.streamKeys.ifEmpty { listOf(StreamKey(0, 0, 0)) }
                        .forEach { entries += TrackStateEntry(serializableKey(it), Download.STATE_COMPLETED) }
                }
            }
        }
        TrackStateFileProvider.provide(OfflineContentUtils.getTrackStateFile(offlineContent)).write(*entries.toTypedArray())
    }

    private fun serializableKey(key: StreamKey): SerializableStreamKey<*> = when (sourceConfig.type) {
        SourceType.Dash -> DashStreamKey(key.periodIndex, key.groupIndex, key.streamIndex, 0)
        SourceType.Hls -> HlsStreamKey(key.groupIndex, key.streamIndex, 0)
        SourceType.Smooth -> SmoothStreamKey(key.groupIndex, key.streamIndex, 0)
        else -> ProgressiveStreamKey()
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
        BitmovinDownloadService.start(appContext)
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
    fun suspend() {
        drmUpdateHandler.setSuspended(true)
        downloadManager.pauseDownloads()
    }

    fun resume() {
        drmUpdateHandler.setSuspended(false)
        downloadManager.resumeDownloads()
        BitmovinDownloadService.start(appContext)
    }

    /**
     * The config that plays what was downloaded: the source's url and type with the stored
     * licence's key set id; a player that loads it reads the data from the content folder.
     */
    fun getOfflineSourceConfig(): OfflineSourceConfig =
        OfflineSourceConfig(sourceConfig.url, sourceConfig.type, DrmStorage(offlineContent.getDrmLicenseFile()).load()).also {
            it.offlineContent = offlineContent
            it.drmConfig = sourceConfig.drmConfig
        }

    /**
     * Fetches the content's offline DRM licence, or renews the stored one, in the background; the
     * listener hears onDrmLicenseUpdated. Throws NoConnectionException without a network.
     */
    fun renewOfflineLicense() = licenseManager.renewOfflineLicense(true)

    /** The remaining time of the stored licence (0 and 0 when none is stored). */
    fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation = licenseManager.getRemainingOfflineLicenseDuration()

    /** Releases the stored licence at the licence server and removes it. */
    fun releaseLicense() = licenseManager.releaseLicense()

    /** Adds a listener of the offline events of class [eventClass], told on the main thread. */
    fun <E : OfflineEvent> on(eventClass: KClass<E>, action: (E) -> Unit) = eventEmitter.on(eventClass, action)

    fun release() {
        if (released) return
        released = true
        mainHandler.removeCallbacksAndMessages(null)
        source.release()
        downloadManager.removeListener(downloadListener)
        drmThread.quit()
        licenseManager.release()
    }

    companion object {
        private const val OPTIONS_POLL_INTERVAL_MS = 20L
        private var offlineConfig = OfflineConfig()

        /**
         * A manager for [sourceConfig], kept in the folder [id] under [location]; its downloaded
         * resources are kept under the identifiers that [resourceIdentifierCallback] gives, if any.
         */
        @JvmStatic
        @JvmOverloads
        fun getOfflineContentManager(
            sourceConfig: SourceConfig,
            location: String,
            id: String,
            listener: OfflineContentManagerListener,
            context: Context,
            resourceIdentifierCallback: ResourceIdentifierCallback? = null,
        ) = OfflineContentManager(OfflineContent(id, location, sourceConfig, resourceIdentifierCallback), context, listener)

        @JvmStatic
        fun getOfflineConfig(): OfflineConfig = offlineConfig
    }
}
