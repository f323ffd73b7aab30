/*
 * Creates and prepares a media3 DownloadHelper on a dedicated handler thread, and lets another
 * thread wait for the result. createAndPrepareDownloadHelper blocks its caller while the creation
 * runs on the scheduler built from that thread's looper, and registers this object as the prepare
 * callback. onPrepared and onPrepareError set volatile flags that waitUntilPrepared polls. close
 * cancels the scheduler, quits the thread and releases the helper.
 */
package com.bitmovin.player.core.offline

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.exoplayer.RendererCapabilities
import com.bitmovin.media3.exoplayer.offline.DownloadHelper
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector
import com.bitmovin.player.core.download2.createDownloadHelper
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.media.PlayerComponentFactory
import com.bitmovin.player.core.media.TimeUtils

import java.io.Closeable
import java.io.IOException

import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

internal class OffThreadDownloadHelper(
    private val dependencyCreator: PlayerComponentFactory,
    private val timeProvider: ClockProvider
) : DownloadHelper.Callback, Closeable {
    /**
     * Volatile because the prepare callbacks write these flags while the thread in
     * waitUntilPrepared reads them.
     */
    @Volatile private var prepared = false
    @Volatile private var prepareFailed = false

    var downloadHelper: DownloadHelper? = null
        private set

    private val handlerThread by lazy {
        dependencyCreator.createHandlerThread("OffThreadDownloadHelper").apply {
            start()
        }
    }

    private val handler by lazy {
        dependencyCreator.createScheduler(handlerThread.looper)
    }

    fun createAndPrepareDownloadHelper(
        mediaItem: MediaItem,
        mediaSource: MediaSource?,
        trackSelectorParameters: DefaultTrackSelector.Parameters = DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT,
        rendererCapabilities: Array<RendererCapabilities> = arrayOf()
    ): DownloadHelper = runBlocking(handler) {
        // An existing helper is returned as is, so later calls ignore their arguments and prepare
        // runs only once per helper.
        downloadHelper ?: createDownloadHelper(
            mediaItem,
            mediaSource,
            trackSelectorParameters,
            rendererCapabilities
        ).also {
            downloadHelper = it
            // Preparation is asynchronous; this returns before onPrepared or onPrepareError fires.
            it.prepare(this@OffThreadDownloadHelper)
        }
    }

    fun waitUntilPrepared(timeout: Double): Boolean {
        val startTime = timeProvider.getCurrentTime()
        // Busy-waits with Thread.yield until success, failure or the timeout; timeout is in
        // seconds and is converted to milliseconds for comparison with the clock.
        while (!prepared && !prepareFailed && timeProvider.getCurrentTime() - startTime < TimeUtils.secondsToMilliseconds(timeout)) {
            Thread.yield()
        }

        // False means either failure or timeout; prepareFailed is not exposed to tell them apart.
        return prepared
    }

    override fun close() {
        prepared = false

        handler.cancel()
        if (handlerThread.isAlive) {
            handlerThread.quit()
        }

        // Releasing after the thread quits, then clearing the field, lets a later create call
        // build a fresh helper.
        downloadHelper?.release()
        downloadHelper = null
    }

    override fun onPrepared(helper: DownloadHelper) {
        prepared = true
        prepareFailed = false
    }

    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        prepared = false
        prepareFailed = true
    }
}
