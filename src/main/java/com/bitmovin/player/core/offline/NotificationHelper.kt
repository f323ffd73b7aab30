/*
 * Builds download notifications whose text comes from the media3 string resources. The completed
 * and failed variants only pick a text resource. createNotificationForStates folds an array of
 * download states into one status text and a progress bar. All three go through
 * newNotificationBuilder, which sets the icon and channel and adds text, a tap intent and a
 * big-text style only when each is provided.
 */
package com.bitmovin.player.core.offline

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat

import androidx.media3.exoplayer.R
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.service.BitmovinDownloadState

internal object NotificationHelper {
    /**
     * Sentinel meaning "no content text"; newNotificationBuilder skips setContentText when it sees
     * this value.
     */
    private val noTextResId = 0

    @JvmStatic
    fun createCompletedNotification(
        context: Context,
        smallIcon: Int,
        channelId: String,
        intent: PendingIntent?,
        bigText: String?
    ): Notification {
        val textResId = R.string.exo_download_completed

        return newNotificationBuilder(context, smallIcon, channelId, intent, bigText, textResId).build()
    }

    @JvmStatic
    fun createFailedNotification(
        context: Context,
        smallIcon: Int,
        channelId: String,
        intent: PendingIntent?,
        bigText: String?
    ): Notification {
        val textResId = R.string.exo_download_failed

        return newNotificationBuilder(context, smallIcon, channelId, intent, bigText, textResId).build()
    }

    @JvmStatic
    fun createNotificationForStates(
        context: Context,
        smallIcon: Int,
        channelId: String,
        intent: PendingIntent?,
        bigText: String?,
        downloadStates: Array<BitmovinDownloadState>,
        completedDownloads: Int
    ): Notification {
        var allIndeterminate = true
        var hasDownload = false
        var hasRemoveAction = false
        var hasDownloadedBytes = false
        var sumPercentage = 0.0f
        var pendingDownloads = 0

        for (downloadState in downloadStates) {
            // Finished and failed entries add nothing to the sum or to pendingDownloads; finished
            // work enters the average only through completedDownloads.
            if (downloadState.state == OfflineOptionEntryState.Downloaded ||
                downloadState.state == OfflineOptionEntryState.Failed
            ) {
                continue
            }

            // Deleting entries only select the "removing" text, and only when no entry is actively
            // downloading.
            if (downloadState.state == OfflineOptionEntryState.Deleting) {
                hasRemoveAction = true
                continue
            }

            // -1 marks an unknown percentage
            if (downloadState.downloadedPercentage != -1.0f) {
                sumPercentage += downloadState.downloadedPercentage
                allIndeterminate = false
            }
            // Tracks whether any pending entry has started transferring data, even if its
            // percentage is still unknown.
            hasDownloadedBytes = hasDownloadedBytes || downloadState.downloadedBytes > 0L
            pendingDownloads++
            hasDownload = true
        }

        // Evaluated over the whole array, so a single Downloaded or Failed entry makes this false.
        // An empty array makes it true, giving the "paused" text and no progress bar.
        val allSuspended = downloadStates.all { it.state == OfflineOptionEntryState.Suspended }

        // Priority order: paused, then downloading, then removing. With nothing applicable, the
        // sentinel leaves the notification without text.
        val textResId = when {
            allSuspended -> R.string.exo_download_paused
            hasDownload -> R.string.exo_download_downloading
            hasRemoveAction -> R.string.exo_download_removing
            else -> noTextResId
        }

        val builder = newNotificationBuilder(context, smallIcon, channelId, intent, bigText, textResId)
        if (!allSuspended) {
            var finalPercentage = 0
            var indeterminate = true
            if (hasDownload) {
                // Completed downloads count as 100% each. Example: pending entries at 40 and 60
                // with one completed gives (100 + 100) / 3 = 66. An entry with unknown percentage
                // (-1) still counts in pendingDownloads but adds 0. hasDownload guarantees
                // pendingDownloads is at least 1, so the divisor is positive when
                // completedDownloads is not negative.
                finalPercentage = ((sumPercentage + completedDownloads * 100.0f) / (pendingDownloads + completedDownloads)).toInt()
                // The bar is indeterminate only if no pending entry reported a percentage but some
                // bytes have arrived. With no percentages and no bytes, it shows a determinate 0.
                indeterminate = allIndeterminate && hasDownloadedBytes
            }
            // With only removals pending, this stays at 0 with indeterminate true.
            builder.setProgress(100, finalPercentage, indeterminate)
        }

        return builder
            .setOngoing(true)
            .setShowWhen(false)
            .build()
    }

    private fun newNotificationBuilder(
        context: Context,
        smallIcon: Int,
        channelId: String,
        intent: PendingIntent?,
        bigText: String?,
        textResId: Int
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(smallIcon)

        if (textResId != noTextResId) {
            builder.setContentText(context.resources.getString(textResId))
        }
        if (intent != null) {
            builder.setContentIntent(intent)
        }
        if (bigText != null) {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
        }

        return builder
    }
}
