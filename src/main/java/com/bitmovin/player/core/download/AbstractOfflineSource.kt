/*
 * Base class for one offline source. It prepares a media3 DownloadHelper on its own handler
 * thread, then loads saved track states and replays stored downloads, and feeds download events
 * into a progress tracker that reports to one listener. Downloads read through a cache in the
 * content's download directory, with misses fetched upstream. Helper and DownloadManager callbacks
 * run under a read lock and return early once released. release takes the write lock, so it waits
 * for running callbacks, then detaches listeners, stops the tracker and quits the thread.
 * Subclasses supply the helper and track-state handling; the thumbnail track is handled here.
 */
package com.bitmovin.player.core.download

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.bitmovin.media3.datasource.cache.CacheDataSource
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.offline.DownloadManager
import com.bitmovin.media3.exoplayer.offline.DownloadRequest
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.core.datasource.ContextDataSourceFactory
import com.bitmovin.player.core.download2.OfflineStateListener
import com.bitmovin.player.core.media.MediaFormat
import androidx.core.net.toUri
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.offline.OfflineSourceFactory
import com.bitmovin.player.core.offline.serializeContent
import com.bitmovin.player.core.offline.OfflineContentUtils
import com.bitmovin.player.core.offline.createResourceIdentifierResolver
import com.bitmovin.player.core.options.ThumbnailOptionEntry
import com.bitmovin.player.core.storage.ThumbnailTrackKey
import com.bitmovin.player.core.storage.TrackStateEntry
import com.bitmovin.player.core.storage.TrackStateFileProvider
import com.bitmovin.player.offline.OfflineContent
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * createHelper and onInitialize are called while this class is being constructed, before any
 * subclass property initializers run, so overrides must not read subclass fields.
 */
internal abstract class AbstractOfflineSource(
    private val offlineContent: OfflineContent,
    userAgent: String,
    context: Context,
    private val downloadType: String,
    warningCallback: WarningCallback
) : OfflineSource {

    /**
     * Set to null by release; every notification goes through a safe call, so events are dropped
     * while no listener is set.
     */
    private var listener: OfflineSourceListener? = null
    /**
     * True once initialize has loaded track states and downloads, false again after a prepare
     * error; isFinished returns this value.
     */
    private var prepared: Boolean = false
    private var hasError: Boolean = false
    /**
     * Remembers the last pause state so onResumed and onSuspended notify the listener only when
     * the state actually changes.
     */
    private var suspended: Boolean = false
    /**
     * Set once by release and checked by every lock-guarded callback, so late callbacks become
     * no-ops.
     */
    private var released: Boolean = false

    private val dataSourceFactory =
        ContextDataSourceFactory(context, userAgent, null, warningCallback)
    /**
     * Reads are served from the shared cache for this content's download directory; cache misses
     * go to dataSourceFactory.
     */
    private val downloadDataSourceFactory = CacheDataSource.Factory().apply {
        setCache(DownloadManagerCache.getCache(OfflineContentUtils.getDownloadDirectory(offlineContent)))
        setUpstreamDataSourceFactory(dataSourceFactory)

        offlineContent.resourceIdentifierCallback?.let {
            val resourceIdentifierResolver =
                createResourceIdentifierResolver(it)

            // When a resource identifier callback is set, cache keys come from it instead of the
            // default key factory, so reads and writes of the same resource must resolve to the
            // same key.
            setCacheKeyFactory { dataSpec -> resourceIdentifierResolver.invoke(dataSpec) }
        }
    }
    private val uri = offlineContent.sourceConfig.url.toUri()
    /**
     * Declaration order matters: createHelper receives downloadDataSourceFactory, so that field
     * must be initialized above this line.
     */
    private val downloadHelper: DownloadHelper = createHelper(downloadDataSourceFactory, context)
    private val trackStateStore =
        TrackStateFileProvider.provide(OfflineContentUtils.getTrackStateFile(offlineContent))

    /**
     * Guards released and prepared against release racing with callbacks. state is not covered by
     * it.
     */
    private val stateLock: ReentrantReadWriteLock = ReentrantReadWriteLock()

    @JvmField
    protected var state: OfflineOptionEntryState = OfflineOptionEntryState.NotDownloaded
    private val downloadManager = OfflineDownloadController.getDownloadManager(
        offlineContent,
        context,
        userAgent,
        warningCallback
    )
    /**
     * The tracker follows downloadManager's downloads by request id; its callback is set in init
     * and cleared in release.
     */
    private val progressTracker = com.bitmovin.player.core.download.DownloadHelper.createProgressTracker(downloadManager, 1000L)
    private val ioThread = HandlerThread(TRACK_STATE_IO_HANDLER_THREADNAME)
    private val pauseStateListener = object : OfflineStateListener {
        override fun onResumed() {
            this@AbstractOfflineSource.onResumed()
        }

        override fun onSuspended() {
            this@AbstractOfflineSource.onSuspended()
        }
    }
    private val downloadListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, e: Exception?) {
            // A failed download reports its error first, then goes through the same status
            // handling as other states, so state and tracker updates still happen.
            if (download.state == Download.STATE_FAILED) {
                reportDownloadError(download, e)
                handleDownloadChanged(download)
            } else {
                handleDownloadChanged(download)
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            handleDownloadRemoved(download)
        }

        // Covers the case where the manager finishes initializing after the helper is prepared. If
        // the source is not yet prepared, initialize schedules the check itself.
        override fun onInitialized(downloadManager: DownloadManager) {
            scheduleProgressCheckIfPrepared()
        }
    }
    /**
     * Progress is compared against 100, so it is on a percent scale. On reaching 100 the listener
     * gets completion and all tasks are cleared, so isDownloading turns false.
     */
    private val progressCallback = { progress: Float ->
        onProgress(progress)
        if (progress >= 100.0f) {
            onCompleted()
            progressTracker.clearTasks()
        }
    }
    private val helperCallback = object : DownloadHelper.Callback {
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            handleError(e)
        }

        override fun onPrepared(helper: DownloadHelper) {
            initialize()
        }
    }
    private val handler: Handler

    protected abstract fun createHelper(
        downloadDataSourceFactory: DataSource.Factory,
        context: Context
    ): DownloadHelper

    /**
     * The thread must be started before createHandler reads its looper; an unstarted HandlerThread
     * has no looper.
     */
    init {
        ioThread.start()
        handler = createHandler(ioThread)

        downloadManager.addOfflineStateListener(pauseStateListener)
        downloadManager.addListener(downloadListener)
        progressTracker.progressCallback = progressCallback

        // Preparation runs on the IO thread, so the constructor does not block. Its callback leads
        // to initialize or handleError.
        handler.post {
            downloadHelper.prepare(helperCallback)
        }
        // Runs on the constructing thread right after the post, whether or not preparation has
        // finished.
        onInitialize()
    }

    /**
     * Example: StreamKey(0, 1, 2) gives "0:1:2", then the content's id prefix is prepended.
     */
    protected fun getStreamId(streamKey: StreamKey): String {
        val baseId = keyFor(streamKey)
        return buildId(baseId)
    }

    protected abstract fun onInitialize()

    private fun buildId(id: String): String {
        return buildId(id, offlineContent)
    }

    /**
     * Only the thumbnail track is covered. Its "thumb" id, with the content prefix, is listed only when a thumbnail track exists
     * and its option asks for Delete. Otherwise the list is empty.
     */
    override fun getTrackIds(offlineContentOptions: OfflineContentOptions): List<String> {
        val trackIds = mutableListOf<String>()
        val thumbnailTrack = offlineContent.sourceConfig.thumbnailTrack
        offlineContentOptions.thumbnailOption?.let { thumbnailOption ->
            if (thumbnailTrack != null) {
                when (thumbnailOption.action) {
                    OfflineOptionEntryAction.Delete -> trackIds.add(buildId("thumb"))
                    else -> Unit
                }
            }
        }

        return trackIds
    }

    protected fun onProgress(progress: Float) {
        listener?.onProgress(progress)
    }

    /**
     * Open so subclasses can change how failure reasons map to error codes.
     */
    protected open fun handleDownloadFailure(download: Download, e: Exception?) {
        when (download.failureReason) {
            // Failure reason that stands for a lack of storage
            1001 -> sendError(OfflineErrorCode.InsufficientStorage)
            else -> sendError(OfflineErrorCode.DownloadFailed, e?.message, e)
        }
    }

    protected fun sendError(code: OfflineErrorCode, message: String? = null, exception: Exception? = null) {
        listener?.onError(code, message, exception)
    }

    override fun setListener(listener: OfflineSourceListener?) {
        this.listener = listener
    }

    protected abstract fun onTracksLoaded(trackStates: Array<TrackStateEntry>)

    override fun isDownloading(): Boolean {
        return progressTracker.hasActiveTasks()
    }

    /**
     * Returns whether the state changed. Example: state Failed and download STATE_QUEUED stays
     * Failed through mapState, so it returns false.
     */
    protected fun updateState(download: Download): Boolean {
        val oldState: OfflineOptionEntryState = state
        state = mapState(oldState, download.state)
        return oldState != state
    }

    /**
     * Only thumbnail entries, recognized by a ThumbnailTrackKey serializer, set state. The entry's
     * version is read as a download state code and mapped by stateFromCode.
     */
    protected fun updateStateFromTrack(trackState: TrackStateEntry): Boolean {
        return if (trackState.getSerializer() is ThumbnailTrackKey) {
            state = stateFromCode(trackState.getVersion())
            true
        } else {
            false
        }
    }

    /**
     * Mirrors getTrackIds: only a Download action yields a request. Both use the prefixed "thumb"
     * id, so delete and download refer to the same request. The serialized content travels as
     * request data.
     */
    override fun getDownloadRequests(offlineContentOptions: OfflineContentOptions): List<DownloadRequest> {
        val downloadRequests = mutableListOf<DownloadRequest>()
        val thumbnailTrack = offlineContent.sourceConfig.thumbnailTrack
        offlineContentOptions.thumbnailOption?.let { thumbnailOption ->
            if (thumbnailTrack != null) {
                val serializedData = offlineContent.serializeContent()
                when (thumbnailOption.action) {
                    OfflineOptionEntryAction.Download -> {
                        val uri = Uri.parse(thumbnailTrack.url)
                        val downloadRequest = DownloadRequest.Builder(buildId("thumb"), uri)
                            .setMimeType(MediaFormat.MediaTypeKind.WebVtt.mimeType)
                            .setData(serializedData).build()
                        downloadRequests.add(downloadRequest)
                    }
                    else -> Unit
                }
            }
        }

        return downloadRequests
    }

    /**
     * Clearing prepared makes isFinished false, so scheduleProgressCheckIfPrepared skips until a
     * later successful initialize.
     */
    private fun handleError(e: Exception): Unit = stateLock.read {
        if (released) {
            return
        }

        prepared = false
        hasError = true

        sendError(OfflineErrorCode.General, e.localizedMessage, e)
    }

    private fun reportDownloadError(download: Download, e: Exception?): Unit = stateLock.read {
        if (released) {
            return
        }

        handleDownloadFailure(download, e)
    }

    private fun handleDownloadChanged(download: Download): Unit = stateLock.read {
        if (released) {
            return
        }

        onDownloadStatusChanged(download)
    }

    private fun handleDownloadRemoved(download: Download): Unit = stateLock.read {
        if (released) {
            return
        }

        removeDownload(download)
    }

    private fun loadTrackStates() {
        val trackStates: Array<TrackStateEntry>
        try {
            trackStates = trackStateStore.read(*OfflineSourceFactory.trackStateParsers)
        } catch (e: IOException) {
            // On a read failure the file path is reported as the message and onTracksLoaded is
            // skipped, so subclasses keep their previous track state.
            sendError(OfflineErrorCode.FileAccessDenied, trackStateStore.getFile().absolutePath)
            return
        }

        onTracksLoaded(trackStates)
    }

    /**
     * Replays every stored download through the listener with no exception, so persisted downloads
     * update state and the tracker exactly like live events. handleDownloadChanged takes the read
     * lock again, which a reentrant read lock allows inside initialize.
     */
    private fun loadDownloads() {
        try {
            downloadManager.getDownloadIndex().getDownloads().use { loadedDownloads ->
                if (loadedDownloads.moveToFirst()) {
                    do {
                        val download = loadedDownloads.download
                        downloadListener.onDownloadChanged(downloadManager, download, null)
                    } while (loadedDownloads.moveToNext())
                }
            }
        } catch (e: IOException) {
            sendError(OfflineErrorCode.FileAccessDenied, e.message, e)
        }
    }

    /**
     * Order: the onBeforeInitialize hook, then track states, then download replay, and only then
     * prepared = true, so subclasses see loaded track states before downloads are replayed.
     */
    private fun initialize(): Unit = stateLock.read {
        if (released) {
            return
        }

        onBeforeInitialize()

        loadTrackStates()
        loadDownloads()

        prepared = true
        hasError = false
        // If the manager is not initialized yet, onInitialized schedules the check later through
        // scheduleProgressCheckIfPrepared.
        if (downloadManager.isInitialized()) {
            scheduleProgressCheck()
        }
    }

    /**
     * Runs on the IO thread. Refreshes only when some progress exists, so content with nothing
     * downloaded produces no progress event.
     */
    private fun scheduleProgressCheck() {
        handler.post {
            if (progressTracker.calculateProgress() > 0) {
                refreshProgress()
            }
        }
    }

    private fun scheduleProgressCheckIfPrepared(): Unit = stateLock.read {
        if (released || !isFinished()) {
            return
        }

        scheduleProgressCheck()
    }

    protected open fun onBeforeInitialize() {}

    /**
     * Queued, downloading and removing ids are added as tasks; other states remove nothing here.
     * If any task is active, periodic updates start; otherwise updates stop and one final update
     * is pushed.
     */
    protected open fun onDownloadStatusChanged(download: Download) {
        when (download.state) {
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_REMOVING -> {
                val id = download.request.id
                progressTracker.addTask(id)
            }
        }

        if (progressTracker.hasActiveTasks()) {
            progressTracker.startUpdates()
        } else {
            progressTracker.stopUpdates()
            progressTracker.update()
        }
    }

    override fun isFinished(): Boolean {
        return prepared
    }

    protected fun getHelper(): DownloadHelper = downloadHelper

    fun getDownloadType(): String = downloadType

    protected fun getOfflineContent(): OfflineContent = offlineContent

    /**
     * Periodic updates stop once the last active task is removed.
     */
    protected open fun removeDownload(download: Download) {
        val id = download.request.id
        progressTracker.removeTask(id)

        if (!progressTracker.hasActiveTasks()) {
            progressTracker.stopUpdates()
        }
    }

    protected fun getProgressTracker(): DownloadProgressTracker = progressTracker

    fun getUri(): Uri {
        return uri
    }

    /**
     * Null when the source has no thumbnail track; otherwise carries the current shared state.
     */
    fun getThumbnailEntry(): ThumbnailOptionEntry? {
        val thumbnail = offlineContent.sourceConfig.thumbnailTrack
        return thumbnail?.let {
            ThumbnailOptionEntry(thumbnail.id, state = state)
        }
    }

    open fun refreshProgress() {
        progressTracker.update()
    }

    protected fun onCompleted() {
        listener?.onCompleted()
    }

    protected fun onStopped() {
        listener?.onStopped()
    }

    /**
     * Notifies only on a change from suspended; repeated resume signals are ignored.
     */
    protected fun onResumed() {
        if (!suspended) {
            return
        }

        suspended = false
        listener?.onResumed()
    }

    /**
     * Notifies only on a change into suspended; repeated suspend signals are ignored.
     */
    protected fun onSuspended() {
        if (suspended) {
            return
        }

        suspended = true
        listener?.onSuspended()
    }

    /**
     * Returns true only if the state was something other than NotDownloaded.
     */
    protected fun resetState(): Boolean {
        val oldState = state
        state = OfflineOptionEntryState.NotDownloaded
        return oldState != state
    }

    /**
     * The write lock waits for callbacks holding the read lock. A second call returns at once.
     * Pending posts on the handler, including a progress check, are dropped before the thread
     * quits.
     */
    override fun release(): Unit = stateLock.write {
        if (released) {
            return
        }

        released = true
        listener = null

        downloadManager.removeListener(downloadListener)
        downloadManager.removeOfflineStateListener(pauseStateListener)

        progressTracker.progressCallback = null
        progressTracker.clearTasks()
        progressTracker.release()

        handler.removeCallbacksAndMessages(null)
        ioThread.quit()
    }

    companion object {
        private const val TRACK_STATE_IO_HANDLER_THREADNAME = "trackStateIOHandler"
    }
}
