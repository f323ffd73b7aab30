/*
 * Extends the media3 DownloadManager to persist a suspended or resumable offline state across
 * restarts, tell registered listeners when a manual pause or resume takes effect, keep counts and
 * weights of completed downloads, and block downloads while the license provider is paused. The
 * constructor reads the stored state, pauses or resumes to match it, and then registers the
 * manager as its own listener. A manual pause or resume only records a pending ManualPauseState.
 * That state is written to the store, and listeners are told, later: in onIdle for a pause and in
 * the next onDownloadChanged for a resume. The requirements and license providers are companion
 * lateinit properties, so they must be assigned before any code here reads them.
 */
package com.bitmovin.player.core.download2

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadManager
import com.bitmovin.media3.exoplayer.offline.DownloaderFactory
import com.bitmovin.media3.exoplayer.offline.WritableDownloadIndex
import com.bitmovin.media3.exoplayer.scheduler.Requirements
import com.bitmovin.media3.exoplayer.scheduler.RequirementsWatcher
import com.bitmovin.player.core.download.DownloadHelper
import com.bitmovin.player.core.messages.ErrorClassifier
import com.bitmovin.player.core.provider.BitmovinLicenseProvider
import com.bitmovin.player.core.provider.BitmovinRequirementsProvider
import com.bitmovin.player.core.store.DownloadStateStore
import com.bitmovin.player.core.storage.OfflineState
import java.io.File
import java.io.IOException
import com.bitmovin.media3.common.util.Log

open class OfflineDownloadManager(
    context: Context,
    downloadIndex: WritableDownloadIndex,
    downloaderFactory: DownloaderFactory,
    downloadStateFile: File,
    completedTaskCountFile: File,
    completedTaskWeightFile: File
) : DownloadManager(
    context,
    downloadIndex,
    downloaderFactory
),
    DownloadManager.Listener {

    /**
     * Writes the offline state, completed task count and completed task weight to the three files
     * passed to the constructor.
     */
    private val stateStore: DownloadStateStore
    private val listeners: MutableSet<OfflineStateListener> = HashSet()
    /**
     * Pending manual transition. Paused means a pause was requested and is waiting for onIdle.
     * Resumed means a resume was requested and is waiting for the next download change. None means
     * nothing is pending.
     */
    private var state: ManualPauseState = ManualPauseState.None

    init {
        stateStore = DownloadStateStore(downloadStateFile, completedTaskCountFile, completedTaskWeightFile)
        // Restores the stored state. Any stored value other than Suspended, including the store's
        // default, leads to resumeDownloads.
        if (stateStore.getState() == OfflineState.Suspended) {
            pauseDownloads()
        } else {
            resumeDownloads()
        }
        // Registered as its own listener so that onDownloadChanged and onIdle can commit pending
        // transitions and count completed tasks.
        addListener(this)
    }

    private fun notifyListenersSuspended() {
        // The listeners are a HashSet, so the order of notification is unspecified.
        for (listener in listeners) {
            listener.onSuspended()
        }
    }

    private fun notifyListenersResumed() {
        for (listener in listeners) {
            listener.onResumed()
        }
    }

    open fun getCompletedTaskCount(): Int = stateStore.getCompletedTaskCount()

    /**
     * Returns false when the listener is already registered, because the set holds no duplicates.
     */
    open fun addOfflineStateListener(offlineStateListener: OfflineStateListener): Boolean {
        return listeners.add(offlineStateListener)
    }

    open fun getCompletedTaskWeight(): Int = stateStore.getCompletedTaskWeight()

    open fun removeOfflineStateListener(offlineStateListener: OfflineStateListener): Boolean {
        return listeners.remove(offlineStateListener)
    }

    fun requestSync() {
        // Increments pendingMessages before sending so that the base manager counts message 1001
        // as outstanding until it is handled. OfflineInternalHandler handles it by calling
        // syncTasks.
        ++pendingMessages
        internalHandler.sendEmptyMessage(1001)
    }

    override fun createInternalHandler(
        internalThread: HandlerThread,
        downloadIndex: WritableDownloadIndex,
        downloaderFactory: DownloaderFactory,
        mainHandler: Handler
    ): DownloadManager.InternalHandler {
        // Puts the Bitmovin handler in place of the base one. It takes the current parallelism,
        // retry count and paused flag, plus the companion's license provider.
        return OfflineInternalHandler(
            internalThread, downloadIndex, downloaderFactory, mainHandler, getMaxParallelDownloads(), getMinRetryCount(), downloadsPaused, bitmovinLicenseProvider
        )
    }

    override fun createRequirementsWatcher(
        context: Context,
        requirementsListener: RequirementsWatcher.Listener,
        requirements: Requirements
    ): RequirementsWatcher {
        // Ignores the requirements argument. The provider builds the watcher from its own
        // requirements.
        return bitmovinRequirementsProvider.createRequirementsWatcher(context, requirementsListener)
    }

    fun clearState() {
        stateStore.clear()
    }

    fun restartRequirementsWatcher() {
        // Builds and starts a new watcher, then passes its initial state straight to
        // onRequirementsStateChanged. Downloads react at once instead of waiting for the next
        // change.
        requirementsWatcher = createRequirementsWatcher(context, requirementsListener, getRequirements())
        val requirementsState = requirementsWatcher.start()
        onRequirementsStateChanged(requirementsWatcher, requirementsState)
    }

    /*
    This method was overridden to load the requirements from the given provider.
     */
    override fun getRequirements(): Requirements = bitmovinRequirementsProvider.requirements

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, exception: Exception?) {
        synchronized(this) {
            // Commits a pending resume on the first download change after it. The store becomes
            // Resumable and listeners get onResumed once.
            if (this.state == ManualPauseState.Resumed) {
                this.state = ManualPauseState.None
                stateStore.setState(OfflineState.Resumable)
                notifyListenersResumed()
            }
        }

        // Only completed downloads add to the count and to the weight returned by
        // DownloadHelper.getDownloadWeight.
        if (download.state == Download.STATE_COMPLETED) {
            stateStore.onTaskCompleted()
            stateStore.addCompletedTaskWeight(DownloadHelper.getDownloadWeight(download))
        }
    }

    override fun onIdle(downloadManager: DownloadManager) {
        synchronized(this) {
            // Commits a pending pause only once the manager is idle, so listeners hear onSuspended
            // after activity has stopped.
            if (this.state == ManualPauseState.Paused) {
                this.state = ManualPauseState.None
                stateStore.setState(OfflineState.Suspended)
                notifyListenersSuspended()
            }
        }
    }

    override fun pauseDownloads() {
        synchronized(this) {
            // Example: with state None and downloads running, the state becomes Paused and the
            // base pause runs. If downloads are already paused, or a pause is already pending,
            // nothing happens. A pending resume is cancelled back to None without notifying
            // listeners, and the base pause still runs.
            when (this.state) {
                ManualPauseState.None -> {
                    if (!downloadsPaused) {
                        this.state = ManualPauseState.Paused
                    } else {
                        return
                    }
                }
                ManualPauseState.Paused -> return
                ManualPauseState.Resumed -> this.state = ManualPauseState.None
            }
            super.pauseDownloads()
        }
    }

    override fun resumeDownloads() {
        synchronized(this) {
            // Mirrors pauseDownloads. A resume from None when downloads are not paused does
            // nothing. A pending pause is cancelled to None silently before the base resume runs.
            when (this.state) {
                ManualPauseState.None -> {
                    if (downloadsPaused) {
                        this.state = ManualPauseState.Resumed
                    } else {
                        return
                    }
                }
                ManualPauseState.Paused -> this.state = ManualPauseState.None
                ManualPauseState.Resumed -> return
            }
            super.resumeDownloads()
        }
    }

    override fun setRequirements(requirements: Requirements) {
        // Forwards to the provider instead of the base class. The new values reach the manager
        // through getRequirements and the watchers the provider creates.
        bitmovinRequirementsProvider.updateRequirements(requirements, context)
    }

    /**
     * Runs on the manager's internal thread. It adds the license check, the sync message and
     * custom handling of stopped tasks.
     */
    private class OfflineInternalHandler(
        thread: HandlerThread,
        downloadIndex: WritableDownloadIndex,
        downloaderFactory: DownloaderFactory,
        mainHandler: Handler,
        maxParallelDownloads: Int,
        minRetryCount: Int,
        downloadsPaused: Boolean,
        private val bitmovinLicenseProvider: BitmovinLicenseProvider
    ) : DownloadManager.InternalHandler(
        thread,
        downloadIndex,
        downloaderFactory,
        mainHandler,
        maxParallelDownloads,
        minRetryCount,
        downloadsPaused
    ) {
        /**
         * Downloads run only while the license provider is not paused, on top of the base conditions.
         */
        override fun canDownloadsRun(): Boolean {
            return !bitmovinLicenseProvider.isPaused && super.canDownloadsRun()
        }

        override fun handleCustomMessage(message: Message) {
            when (message.what) {
                // Message 1001 comes from requestSync. Every other code goes to the base handler.
                1001 -> syncTasks()
                else -> super.handleCustomMessage(message)
            }
        }

        override fun onDownloadTaskStopped(download: Download, exception: Exception?) {
            // A null exception means the task completed. Any exception marks it failed, with
            // reason 1001 when ErrorClassifier calls it non-retryable and reason 1 otherwise.
            val newState = if (exception == null) Download.STATE_COMPLETED else Download.STATE_FAILED
            val failureReason: Int = when (exception) {
                null -> Download.FAILURE_REASON_NONE
                else -> if (ErrorClassifier.isNonRetryable(exception)) 1001 else 1
            }
            val newDownload = Download(
                download.request,
                newState,
                download.startTimeMs,
                System.currentTimeMillis(),
                download.contentLength,
                download.stopReason,
                failureReason, // failure_reason field
                download.progress
            )
            // Takes the stopped download out of the in-memory list, so the snapshot sent below no
            // longer contains it.
            downloads.removeAt(getDownloadIndex(newDownload.request.id))

            // An index write failure is only logged. The update is still posted, so the stored
            // index can differ from what listeners see.
            try {
                downloadIndex.putDownload(newDownload)
            } catch (e: IOException) {
                Log.e("PlayerSdk", "Failed to update index.", e)
            }

            // The list is copied so the main thread gets a snapshot that later changes on this
            // thread cannot alter. The false flag marks the download as not removed.
            val message = DownloadManager.DownloadUpdate(
                newDownload,
                false,
                ArrayList(downloads),
                exception
            )
            mainHandler.obtainMessage(2, message).sendToTarget()
        }
    }

    /**
     * Both properties must be assigned before any method reads them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        // This is the interface by which we are notified of new DownloadRequirements
        lateinit var bitmovinRequirementsProvider: BitmovinRequirementsProvider

        // This is the interface by which we are notified of the status of the account/license.
        lateinit var bitmovinLicenseProvider: BitmovinLicenseProvider
    }
}
