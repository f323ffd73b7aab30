package com.bitmovin.player.offline.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.media3.exoplayer.R
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.media3.exoplayer.offline.DownloadManager
import com.bitmovin.media3.exoplayer.scheduler.Requirements
import com.bitmovin.player.core.download.OfflineDownloadController
import com.bitmovin.player.core.offline.NotificationHelper
import com.bitmovin.player.core.offline2.RequirementsStateListener

/**
 * The background download service: started when downloads are processed or resumed, it runs in the
 * foreground over the offline download controller's managers with a notification of their current
 * downloads' progress (paused while they wait, with the reason when the network is missing), posts a
 * notification for each completed and each failed download, and stops once the controller is idle
 * with no download left waiting; then the controller's completed counts start over.
 */
class BitmovinDownloadService : Service() {
    private lateinit var notificationManager: NotificationManager
    private var foreground = false
    private var nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1

    private val downloadListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            when (download.state) {
                Download.STATE_COMPLETED -> notificationManager.notify(
                    nextNotificationId++,
                    NotificationHelper.createCompletedNotification(this@BitmovinDownloadService, android.R.drawable.stat_sys_download_done, CHANNEL_ID, null, null),
                )
                Download.STATE_FAILED -> notificationManager.notify(
                    nextNotificationId++,
                    NotificationHelper.createFailedNotification(this@BitmovinDownloadService, android.R.drawable.stat_notify_error, CHANNEL_ID, null, null),
                )
            }
            update()
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) = update()

        override fun onIdle(downloadManager: DownloadManager) = update()
    }

    private val requirementsListener = RequirementsStateListener { _, _ -> update() }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.exo_download_notification_channel_name), NotificationManager.IMPORTANCE_LOW),
            )
        }
        OfflineDownloadController.addDownloadManagerListener(downloadListener)
        OfflineDownloadController.setExternalListener(requirementsListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        update()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        OfflineDownloadController.removeDownloadManagerListener(downloadListener)
        OfflineDownloadController.setExternalListener(null)
        OfflineDownloadController.clearAllStates()
        super.onDestroy()
    }

    /** Shows the current downloads in the foreground, or stops when nothing is left to do. */
    private fun update() {
        val controller = OfflineDownloadController
        if (controller.isIdle && !controller.hasCurrentDownloads) {
            if (foreground) stopForeground(true)
            foreground = false
            stopSelf()
            return
        }
        val reason = if (controller.isWaitingForRequirements && controller.notMetRequirements and Requirements.NETWORK != 0) {
            getString(R.string.exo_download_paused_for_network)
        } else {
            null
        }
        val notification: Notification = NotificationHelper.createNotificationForStates(
            this, android.R.drawable.stat_sys_download, CHANNEL_ID, null, reason,
            controller.currentDownloads.map { BitmovinDownloadState(it) }.toTypedArray(), controller.completedDownloadCount,
        )
        if (foreground) {
            notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification)
        } else {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification)
            foreground = true
        }
    }

    companion object {
        /** Downloads wait for a network. */
        @JvmField
        val DEFAULT_REQUIREMENTS = Requirements(Requirements.NETWORK)

        const val CHANNEL_ID = "bitmovin_downloads"
        const val FOREGROUND_NOTIFICATION_ID = 1

        /** Starts the service (in the foreground, where the system asks for that). */
        @JvmStatic
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, BitmovinDownloadService::class.java))
        }
    }
}
