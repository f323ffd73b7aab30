/*
 * Keeps one OfflineDownloadManager per absolute content folder. All managers share a
 * segment-download thread pool, a set of DownloadManager listeners and a single requirements
 * watcher. At init the object registers itself on OfflineDownloadManager as license and
 * requirements provider, so managers ask it for their watcher, requirements and pause state.
 * Watcher callbacks fan out to every listener that asked for a watcher, then to the external
 * RequirementsStateListener. The aggregate getters combine counts, downloads and flags across all
 * managers while holding the map's monitor.
 */
package com.bitmovin.player.core.download

import android.content.Context
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadManager
import com.bitmovin.media3.exoplayer.scheduler.Requirements
import com.bitmovin.media3.exoplayer.scheduler.RequirementsWatcher
import com.bitmovin.player.api.offline.OfflineContentManager
import com.bitmovin.player.core.cache.DownloadDatabase
import com.bitmovin.player.core.datasource.ConfigurableHttpDataSourceFactory
import com.bitmovin.player.core.download2.EscapedTableDownloadIndex
import com.bitmovin.player.core.download2.OfflineDownloadManager
import com.bitmovin.player.core.download2.WebVttAwareDownloaderFactory
import com.bitmovin.player.core.download2.createOfflineDownloadManager
import com.bitmovin.player.core.messages.WarningCallback
import com.bitmovin.player.core.offline.OfflineContentUtils
import com.bitmovin.player.core.offline2.RequirementsStateListener
import com.bitmovin.player.core.provider.BitmovinLicenseProvider
import com.bitmovin.player.core.provider.BitmovinRequirementsProvider
import com.bitmovin.player.core.download3.DownloadRequirementsWatcher
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.service.BitmovinDownloadService
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object OfflineDownloadController : BitmovinLicenseProvider, DownloadManager.Listener,
    BitmovinRequirementsProvider {
    /**
     * This is only a flag exposed through isPaused; setting it does not itself stop any manager
     * here.
     */
    private var paused = false
    private var requirementsStateListener: RequirementsStateListener? = null

    private val downloadManagers = HashMap<File, OfflineDownloadManager>()
    private val listeners = HashSet<DownloadManager.Listener>()

    /**
     * The pool size is read from the offline config once, when the object is created, with equal
     * core and maximum sizes; updateRequirements resizes it later. The unbounded deque makes extra
     * segment tasks wait in the queue instead of being rejected.
     */
    private val segmentDownloadExecutor =
        OfflineContentManager.Companion.getOfflineConfig().maxSimultaneousSegmentDownloads
            .let { ThreadPoolExecutor(it, it, 5, TimeUnit.SECONDS, LinkedBlockingDeque()) }

    private var requirementsWatcher: RequirementsWatcher? = null
    private val lock = ReentrantLock()

    init {
        // Adding itself makes this object a listener of every manager created later, although its
        // own callbacks do nothing.
        listeners += this
        OfflineDownloadManager.bitmovinLicenseProvider = this
        OfflineDownloadManager.bitmovinRequirementsProvider = this
    }

    override fun createRequirementsWatcher(
        context: Context,
        requirementsWatcherListener: RequirementsWatcher.Listener,
    ): RequirementsWatcher {
        // The caller's listener is kept even when an existing watcher is returned, so it also
        // receives events from any watcher that updateRequirements creates later.
        requirementsListeners.add(requirementsWatcherListener)

        return lock.withLock {
            // The first call creates the watcher with the current requirements, which are the
            // defaults at that point. Later calls return the same instance, whatever context is
            // passed.
            requirementsWatcher ?: DownloadRequirementsWatcher(
                context.applicationContext,
                requirementsListener,
                requirements,
            ).also {
                requirementsWatcher = it
            }
        }
    }

    /**
     * Falls back to DEFAULT_REQUIREMENTS until a watcher exists.
     */
    override val requirements: Requirements
        get() = requirementsWatcher?.requirements ?: BitmovinDownloadService.DEFAULT_REQUIREMENTS

    override val isPaused
        get() = paused

    /**
     * The absolute path is the map key, so a relative and an absolute spelling of the same folder
     * resolve to one manager.
     */
    private fun getAbsoluteFolder(
        offlineContent: OfflineContent,
    ) = File(OfflineContentUtils.getFolder(offlineContent)).absoluteFile

    fun setExternalListener(listener: RequirementsStateListener?) {
        requirementsStateListener = listener
    }

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun getDownloadManager(
        offlineContent: OfflineContent,
        context: Context,
        userAgent: String,
        // warnings are ignored unless a callback is given
        warningCallback: WarningCallback = WarningCallback { _, _ -> },
    ): OfflineDownloadManager {
        val absoluteFolder = getAbsoluteFolder(offlineContent)

        // The check and the creation run under the same monitor, so concurrent callers for one
        // folder get a single manager; later calls also ignore their warningCallback.
        synchronized(downloadManagers) {
            if (!downloadManagers.containsKey(absoluteFolder)) {
                createDownloadManager(
                    offlineContent,
                    context.applicationContext,
                    userAgent,
                    warningCallback,
                )
            }

            return downloadManagers[absoluteFolder]!!
        }
    }

    val externalListener
        get() = requirementsStateListener

    override fun updateRequirements(requirements: Requirements, context: Context) {
        lock.withLock {
            // The watcher is replaced only when the requirements differ. The old one is stopped
            // first, and every manager then restarts its watcher so it uses the new one.
            if (requirements != requirementsWatcher?.requirements) {
                requirementsWatcher?.stop()
                this.requirementsWatcher =
                    DownloadRequirementsWatcher(
                        context.applicationContext,
                        requirementsListener,
                        requirements,
                    )
                for ((_, downloadManager) in downloadManagers) {
                    downloadManager.restartRequirementsWatcher()
                }
            }

            // The pool is resized on every call, even when the requirements did not change.
            val maxSimultaneousSegmentDownloads =
                OfflineContentManager.Companion.getOfflineConfig().maxSimultaneousSegmentDownloads

            segmentDownloadExecutor.apply {
                if (maxSimultaneousSegmentDownloads < corePoolSize) {
                    // the maximum pool size may never drop below the core pool size
                    corePoolSize = maxSimultaneousSegmentDownloads
                    maximumPoolSize = maxSimultaneousSegmentDownloads
                } else {
                    // When growing, for example from 2 to 6, the maximum is raised before the
                    // core; the reverse order would briefly put core 6 above maximum 2, which
                    // ThreadPoolExecutor rejects.
                    maximumPoolSize = maxSimultaneousSegmentDownloads
                    corePoolSize = maxSimultaneousSegmentDownloads
                }
            }
        }
    }

    /**
     * Note: Once OfflineDownloadManager is created for an offline content, it will be cached,
     * so any consequent attempts to create it using different userAgent value will have no effect.
     */
    private fun createDownloadManager(
        offlineContent: OfflineContent,
        context: Context,
        userAgent: String,
        warningCallback: WarningCallback,
    ) {
        // Each new manager opens its own DownloadDatabase on the application context.
        val downloadDatabase = DownloadDatabase(context)
        // DownloadManagerCache hands back the SimpleCache already open for this directory if the
        // folder is locked, and otherwise opens a new one.
        val downloadManagerCache =
            DownloadManagerCache.getCache(OfflineContentUtils.getDownloadDirectory(offlineContent))
        val dataSourceFactory = ConfigurableHttpDataSourceFactory(userAgent, null, warningCallback)
        val downloadManager =
            createOfflineDownloadManager(
                context,
                EscapedTableDownloadIndex(
                    downloadDatabase,
                    OfflineContentUtils.getFolder(offlineContent),
                ),
                WebVttAwareDownloaderFactory(
                    offlineContent,
                    downloadManagerCache,
                    dataSourceFactory,
                    segmentDownloadExecutor,
                ),
                OfflineContentUtils.getDownloadStateFile(offlineContent),
                OfflineContentUtils.getCompletedCountFile(offlineContent),
                OfflineContentUtils.getCompletedWeightFile(offlineContent),
            )
        // This runs while getDownloadManager holds the map's monitor, and the entry is stored
        // under the same absolute key that it looks up.
        downloadManagers[getAbsoluteFolder(offlineContent)] = downloadManager

        // Every listener registered so far, including this object, is attached to the new manager.
        synchronized(listeners) {
            listeners.forEach { downloadManager.addListener(it) }
        }
    }

    fun addDownloadManagerListener(downloadManagerListener: DownloadManager.Listener) {
        synchronized(downloadManagers) {
            // The listener joins the shared set and every existing manager, so managers created
            // later also report to it.
            listeners += downloadManagerListener
            val iterator = downloadManagers.iterator()
            while (iterator.hasNext()) {
                iterator.next().value.addListener(downloadManagerListener)
            }
        }
    }

    fun removeDownloadManagerListener(downloadManagerListener: DownloadManager.Listener) {
        synchronized(downloadManagers) {
            // Removal mirrors registration: the listener leaves the set and is detached from every
            // existing manager.
            listeners -= downloadManagerListener
            val iterator = downloadManagers.iterator()
            while (iterator.hasNext()) {
                iterator.next().value.removeListener(downloadManagerListener)
            }
        }
    }

    val completedDownloadCount
        get() = synchronized(downloadManagers) {
            // Sums the completed task count of each manager; with no managers the result is 0.
            downloadManagers.values
                .map { it.getCompletedTaskCount() }
                .sum()
        }

    val currentDownloads
        get() =
            synchronized(downloadManagers) {
                // Concatenates the current downloads of all managers into a new list, which is
                // empty when no manager exists.
                downloadManagers.values
                    .fold(listOf<Download>()) { acc, downloadManager ->
                        acc + downloadManager.currentDownloads
                    }
            }

    val hasCurrentDownloads
        get() =
            synchronized(downloadManagers) {
                // False when no manager exists.
                downloadManagers.values.any { manager -> manager.currentDownloads.isNotEmpty() }
            }

    override fun onIdle(downloadManager: DownloadManager) {}

    val notMetRequirements
        get() =
            synchronized(downloadManagers) {
                // ORs the flag bits of every manager, so a bit is set when any manager misses that
                // requirement; with no managers the result is 0.
                downloadManagers.values.fold(0) { acc, downloadManager ->
                    acc or downloadManager.getNotMetRequirements()
                }
            }

    val isIdle
        get() = synchronized(downloadManagers) {
            // True when no manager exists, since all on an empty collection returns true.
            downloadManagers.values.all {
                it.isIdle
            }
        }

    val isWaitingForRequirements
        get() = synchronized(downloadManagers) {
            // False when no manager exists.
            downloadManagers.values.any { downloadManager -> downloadManager.isWaitingForRequirements }
        }

    fun resumeAll() {
        synchronized(downloadManagers) {
            // Asks every manager to sync via requestSync while the map is locked.
            downloadManagers.forEach { (_, value) -> value.requestSync() }
        }
    }

    fun clearAllStates() {
        synchronized(downloadManagers) {
            // Calls clearState on every manager while the map is locked.
            downloadManagers.forEach { (_, value) ->
                value.clearState()
            }
        }
    }

    override fun onDownloadChanged(
        downloadManager: DownloadManager,
        download: Download,
        finalException: Exception?,
    ) {
        // no-op
    }

    override fun onDownloadRemoved(
        downloadManager: DownloadManager,
        download: Download,
    ) {
        // No-op
    }

    /**
     * Holds the listeners passed to createRequirementsWatcher.
     */
    private val requirementsListeners: MutableSet<RequirementsWatcher.Listener> = HashSet()

    /**
     * This one listener is given to every DownloadRequirementsWatcher created here, so replacing
     * the watcher keeps the same fan-out.
     */
    private val requirementsListener =
        RequirementsWatcher.Listener { requirementsWatcher, notMetRequirements ->
            notifyRequirementsStateChanged(requirementsWatcher, notMetRequirements)
        }

    private fun notifyRequirementsStateChanged(
        requirementsWatcher: RequirementsWatcher,
        notMetRequirements: Int,
    ) {
        requirementsListeners.forEach {
            it.onRequirementsStateChanged(
                requirementsWatcher,
                notMetRequirements,
            )
        }
        // The external listener is notified after the internal ones; when none is set, nothing
        // happens here.
        externalListener?.onRequirementsStateChanged(requirementsWatcher, notMetRequirements)
    }
}
