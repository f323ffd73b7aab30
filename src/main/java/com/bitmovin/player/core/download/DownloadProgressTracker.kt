/*
 * Reports the combined progress of a chosen set of download task ids at a fixed interval. Progress
 * is computed on a dedicated handler thread, which reposts this runnable every updateIntervalMs
 * while running is set. Each value is handed to progressCallback on the main looper. Task ids only
 * filter which of the manager's current downloads count, while finished work comes from the
 * manager's stored completed weight.
 */
package com.bitmovin.player.core.download

import android.os.Looper
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.player.core.download2.OfflineDownloadManager
import com.bitmovin.player.core.internal.ThreadingUtil
import java.util.concurrent.CopyOnWriteArrayList

open class DownloadProgressTracker(
    private val downloadManager: OfflineDownloadManager,
    private val updateIntervalMs: Long
) : Runnable {

    /**
     * The thread is started right away because progressHandler below needs its looper, and
     * getLooper returns null for a thread that was never started.
     */
    private val progressThread = DownloadHelper.createHandlerThread("ProgressHandlerThread").apply { start() }
    private val mainHandler = DownloadHelper.createHandler(Looper.getMainLooper())
    private val progressHandler = DownloadHelper.createHandler(progressThread.looper)
    private var running = false
    private val taskIds = CopyOnWriteArrayList<String>()
    open var progressCallback: ((Float) -> Unit)? = null

    /**
     * A weighted average percentage. Completed tasks count as 100% with their combined weight, and
     * each tracked current download adds percentDownloaded times its weight. For example,
     * completed weight 4 plus one weight-10 download at 50% gives (400 + 500) / 14 ≈ 64.3.
     */
    @Synchronized
    open fun calculateProgress(): Double {
        val currentDownloads = downloadManager.currentDownloads
        val completedWeight = downloadManager.getCompletedTaskWeight()

        var completedPercentage = completedWeight * 100.0
        var totalWeight = completedWeight
        // Current downloads whose id was never passed to addTask are skipped, but the completed
        // weight above is not filtered this way.
        val filteredDownloads = currentDownloads.filter { download -> taskIds.contains(download.request.id) }

        for (download in filteredDownloads) {
            val downloadWeight = DownloadHelper.getDownloadWeight(download)
            // A negative percentDownloaded is clamped to 0, so such a download adds its weight to
            // the total but no progress.
            completedPercentage += (download.percentDownloaded.coerceAtLeast(0f) * downloadWeight)
            totalWeight += downloadWeight
        }

        // With no completed weight and no tracked downloads, the result is 0 instead of a division
        // by zero.
        return if (totalWeight == 0) {
            0.0
        } else {
            completedPercentage / totalWeight
        }
    }

    @Synchronized
    open fun addTask(taskId: String) {
        if(taskIds.contains(taskId)) {
            return
        }
        taskIds.add(taskId)
    }

    @Synchronized
    open fun removeTask(taskId: String) {
        if(!taskIds.contains(taskId)) {
            return
        }
        taskIds.remove(taskId)
    }

    @Synchronized
    open fun clearTasks() {
        // Pending repeats are cancelled before the ids are dropped, so no scheduled run computes
        // progress for an empty set.
        stopUpdates()
        taskIds.clear()
    }

    @Synchronized
    open fun release() {
        progressThread.quit()
    }

    @Synchronized
    open fun hasTasks(): Boolean {
        return taskIds.size > 0
    }

    @Synchronized
    open fun startUpdates() {
        running = true
        update()
    }

    @Synchronized
    open fun hasActiveTasks(): Boolean {
        return downloadManager.currentDownloads
            .filter { download -> taskIds.contains(download.request.id) }
            .any { download -> download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_REMOVING }
    }

    @Synchronized
    open fun stopUpdates() {
        running = false
        progressHandler.removeCallbacks(this)
    }

    @Synchronized
    open fun update() {
        // A call from any other thread only posts this runnable, so calculateProgress and the
        // callback dispatch always run on the progress thread.
        if (Looper.myLooper() != progressThread.looper) {
            progressHandler.post(this)
            return
        }
        notifyProgress(calculateProgress().toFloat())
        if (running) {
            // Removing first keeps at most one repeat pending, even when startUpdates triggers an
            // extra update while a repeat is already queued.
            progressHandler.removeCallbacks(this)
            progressHandler.postDelayed(this, updateIntervalMs)
        }
    }

    override fun run() {
        update()
    }

    private fun notifyProgress(progress: Float) {
        ThreadingUtil.runOnMainThread(mainHandler) { progressCallback?.invoke(progress) }
    }
}
