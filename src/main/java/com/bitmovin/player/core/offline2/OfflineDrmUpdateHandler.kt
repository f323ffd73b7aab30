/*
 * Requests DRM license updates for offline content when a download completes or is being removed,
 * by posting an OfflineLicenseTask to an IO Handler. configure must run before any download
 * callback: the handler, user agent and error callback are lateinit, and reading them earlier
 * throws UninitializedPropertyAccessException. While suspended, download events request nothing. A
 * task failure is mapped to an error code and message arguments, then passed to the error callback
 * together with the content id.
 */
package com.bitmovin.player.core.offline2

import android.os.Build
import android.os.Handler
import com.bitmovin.media3.common.StreamKey
import com.bitmovin.media3.exoplayer.drm.DrmSession
import com.bitmovin.media3.exoplayer.offline.Download
import com.bitmovin.player.api.deficiency.ErrorCode
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.exception.UnsupportedDrmException
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.media3.common.util.Log
import java.io.IOException

internal class OfflineDrmUpdateHandler {

    private lateinit var ioHandler: Handler
    private lateinit var userAgent: String
    private lateinit var errorCallback: (String, ErrorCode, Array<String>) -> Unit

    /**
     * Only stops new requests; tasks already posted to the handler still run.
     */
    private var suspended = false

    private val licenseCallback = object : OfflineLicenseTask.LicenseCallback {
        override fun onLicenseUpdated(contentId: String, updated: Boolean) {
            Log.d("Bitmovin", "Finished DRM update for $contentId")
        }

        override fun onLicenseError(contentId: String, exception: Exception) {
            // An I/O failure passes the exception message as its argument. Unsupported DRM (the
            // API exception type) and any other exception pass no arguments; anything unmatched
            // becomes PlayerErrorCode.General.
            val (code, args) = when (exception) {
                is DrmSession.DrmSessionException -> SourceErrorCode.DrmGeneral to arrayOf(exception.message.orEmpty())
                is IOException -> OfflineErrorCode.FileAccessDenied to arrayOf(exception.message.orEmpty())
                is UnsupportedDrmException -> SourceErrorCode.DrmUnsupported to emptyArray<String>()
                else -> PlayerErrorCode.General to emptyArray<String>()
            }
            errorCallback(contentId, code, args)
        }
    }

    private fun requestDrmUpdate(content: OfflineContent, streamKeys: List<StreamKey>) {
        // Below API level 18 no task is created and nothing is reported.
        if (EnvironmentUtil.getBuildSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR2) return

        val updateTask = OfflineTrackUtils.newOfflineLicenseTask(content, userAgent, streamKeys)
        updateTask.setListener(licenseCallback)
        // The task runs on the handler's thread, so its callbacks arrive there and not on the
        // caller's thread.
        ioHandler.post(updateTask)
    }

    fun configure(ioHandler: Handler, userAgent: String,
                  errorCallback: (String, ErrorCode, Array<String>) -> Unit) {
        this.ioHandler = ioHandler
        this.userAgent = userAgent
        this.errorCallback = errorCallback
    }

    fun onDownloadCompleted(offlineContent: OfflineContent, download: Download) {
        // Only completed downloads trigger an update here, while onDownloadUpdated also requests
        // one for a removed download.
        if (suspended || download.state != Download.STATE_COMPLETED) return
        requestDrmUpdate(offlineContent, download.request.streamKeys)
    }

    fun onDownloadUpdated(offlineContent: OfflineContent, download: Download) {
        // A queued, running, stopped or failed download leaves the licence as it is; a removed
        // download is handed over in its removing state.
        if (suspended || download.state != Download.STATE_COMPLETED && download.state != Download.STATE_REMOVING) return
        requestDrmUpdate(offlineContent, download.request.streamKeys)
    }

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }

}
