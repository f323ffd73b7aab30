/*
 * Manages the offline DRM license of one OfflineContent: it renews the license, reads its
 * remaining durations, and releases it from the license server and from local storage. A renewal
 * runs an OfflineLicenseTask on the IO dispatcher, launched from a main scope. The result goes
 * either to the listener or, as OfflineEvent errors and warnings, to the event emitter. Public
 * methods are synchronized and throw IllegalStateException once release() has run. release()
 * cancels the scope and drops the context and listener, so a renewal still in flight reports
 * nothing afterwards. getRemainingOfflineLicenseDuration loads the stored license bytes and hands
 * them to getLicenseInformation.
 */
package com.bitmovin.player.core.offline2

import android.content.Context
import com.bitmovin.media3.exoplayer.drm.DrmSession
import com.bitmovin.player.api.deficiency.OfflineErrorCode
import com.bitmovin.player.api.deficiency.OfflineWarningCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.deficiency.exception.DrmSessionException
import com.bitmovin.player.api.deficiency.exception.NoConnectionException
import com.bitmovin.player.api.deficiency.exception.UnsupportedDrmException
import com.bitmovin.player.api.event.OfflineEvent
import com.bitmovin.player.api.offline.DrmLicenseInformation
import com.bitmovin.player.api.offline.OfflineContentManagerListener
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.OfflineEventEmitter
import com.bitmovin.player.core.messages.DeficiencyMessages
import com.bitmovin.player.core.messages.SourceInfoCallback
import com.bitmovin.player.core.messages.toOfflineWarningCode
import com.bitmovin.player.core.offline.OfflineContentUtils
import com.bitmovin.player.core.offline.getDataFile
import com.bitmovin.player.core.offline.getDrmLicenseFile
import com.bitmovin.player.core.offline2.OfflineTrackUtils.logger
import com.bitmovin.player.core.drm.DrmLicenseStoreProvider
import com.bitmovin.player.core.drm.DrmStorage
import com.bitmovin.player.core.util.DrmLicenseUtil
import com.bitmovin.player.offline.OfflineContent
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.coroutines.coroutineContext

internal class OfflineDrmLicenseManager(
    private val offlineContent: OfflineContent,
    private var listener: OfflineContentManagerListener?,
    private val eventEmitter: OfflineEventEmitter,
    context: Context,
    private val networkConnectionStateProvider: NetworkConnectionStateProvider,
    private val scopeProvider: ScopeProvider,
): OfflineLicenseManager {
    /**
     * Job of the latest renewal; renewOfflineLicense cancels it before launching the next one, so
     * a superseded renewal's outcome is dropped by its cancellation checks.
     */
    private var renewalJob: Job? = null
    /**
     * Only the application context is held; release() sets it to null, so getContext() throws from
     * then on.
     */
    private var context: Context? = context.applicationContext
    /**
     * Computed once at construction from the context, so it stays available to renewal tasks
     * without touching the context again.
     */
    private val userAgent: String = OfflineContentUtils.userAgent(getContext())
    /**
     * Cancelled by release(), which also cancels any renewal still running in it.
     */
    private val scope = scopeProvider.createMainScope("OfflineDrmLicenseManager")
    private var released = false

    /**
     * offlineWarningCallback is declared below, but it is only read when this lambda runs, which
     * is after construction.
     */
    private val sourceWarningCallback: (SourceWarningCode, String) -> Unit = { warningCode, message ->
        offlineWarningCallback(warningCode.toOfflineWarningCode(), message)
    }
    private val infoMessageHandler = SourceInfoCallback { message ->
        eventEmitter.emit(OfflineEvent.Info(message))
    }
    private val offlineWarningCallback: (OfflineWarningCode, String) -> Unit = { warningCode, message ->
        eventEmitter.emit(OfflineEvent.Warning(warningCode, message))
    }

    private fun getContext(): Context {
        return context ?: throw IllegalStateException("You must not use the OfflineContentManager after it has been released.")
    }

    private fun checkNotReleased(){
        if (released) {
            throw IllegalStateException("You must not use the OfflineContentManager after it has been released.")
        }
    }

    /**
     * A renewal can finish after release(), so the listener is only notified while the manager is
     * still live.
     */
    private fun notifyLicenseUpdatedIfNotReleased() {
        if (released) {
            return
        }
        notifyLicenseUpdated()
    }

    private fun notifyLicenseUpdated() {
        listener?.onDrmLicenseUpdated(offlineContent.sourceConfig)
    }

    /**
     * updateDrmLicense returns whether the stored license changed, and only then is the listener
     * told. Each failure is mapped to an OfflineEvent error: a DRM session failure becomes
     * DrmGeneral with its message, an I/O failure becomes FileAccessDenied with the data file
     * path, and unsupported DRM becomes DrmUnsupported. ensureActive runs before each error is
     * emitted. A cancelled renewal (superseded or released) therefore throws CancellationException
     * instead of reporting, and never reaches getContext() after the context was cleared.
     */
    private suspend fun updateDrm(renew: Boolean) {
        try {
            val updated = withContext(scopeProvider.dispatchers.io) {
                OfflineLicenseTask(offlineContent, userAgent, renew, null, sourceWarningCallback, infoMessageHandler, offlineWarningCallback).updateDrmLicense()
            }
            if (updated) notifyLicenseUpdatedIfNotReleased()
        } catch (e: InterruptedException) {
            // Interruption of the blocking task is reported as a warning rather than an error.
            eventEmitter.emit(OfflineEvent.Warning(OfflineWarningCode.DrmGeneral, "DRM license update was canceled."))
            e.printStackTrace()
        } catch (e: DrmSession.DrmSessionException) {
            coroutineContext.ensureActive()
            val code = OfflineErrorCode.DrmGeneral
            val message = DeficiencyMessages.getMessage(getContext(), code, e.message ?: "")
            eventEmitter.emit(OfflineEvent.Error(code, message, e))
        } catch (e: IOException) {
            coroutineContext.ensureActive()
            val code = OfflineErrorCode.FileAccessDenied
            val message = DeficiencyMessages.getMessage(getContext(), code, offlineContent.getDataFile().path)
            eventEmitter.emit(OfflineEvent.Error(code, message))
        } catch (e: com.bitmovin.media3.exoplayer.drm.UnsupportedDrmException) {
            coroutineContext.ensureActive()
            val code = OfflineErrorCode.DrmUnsupported
            val message = DeficiencyMessages.getMessage(getContext(), code)
            eventEmitter.emit(OfflineEvent.Error(code, message, e))
        }
    }

    @Throws(NoConnectionException::class)
    @Synchronized
    override fun renewOfflineLicense(renew: Boolean) {
        checkNotReleased()

        // Connectivity is checked synchronously, so the caller gets NoConnectionException directly
        // instead of an error event.
        if (!networkConnectionStateProvider.isConnected) {
            throw NoConnectionException("No network connection available")
        }

        renewalJob?.cancel()
        renewalJob = scope.launch {
            updateDrm(renew)
        }
    }

    @Synchronized
    override fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation {
        checkNotReleased()

        // With no license data, getLicenseInformation returns zero for both durations.
        val licenseData = DrmStorage(offlineContent.getDrmLicenseFile()).load()
        return getLicenseInformation(licenseData)
    }

    @Synchronized
    override fun release() {
        // A second release() call throws, like every other call after release.
        checkNotReleased()
        released = true

        scope.cancel()
        context = null
        listener = null
    }

    /**
     * Frees the keys at the license server, then clears the local store. If the server release
     * fails with a DRM session error, this is only a warning and the store is still cleared. With
     * no drmConfig, an error is emitted and the stored license is left untouched. Unsupported DRM
     * and I/O failures from loading or releasing become error events instead of exceptions.
     */
    @Synchronized
    override fun releaseLicense() {
        checkNotReleased()
        try {
            val store = DrmLicenseStoreProvider.provide(offlineContent.getDrmLicenseFile())
            val licenseData = store.load()

            // License data is null => there is no offline license to remove
            if (licenseData == null) {
                return
            }
            val drmConfig = offlineContent.sourceConfig.drmConfig
            if (drmConfig == null) {
                val code = OfflineErrorCode.DrmUnsupported
                val message = DeficiencyMessages.getMessage(getContext(), code)
                eventEmitter.emit(OfflineEvent.Error(code, message))
                return
            }

            try {
                DrmLicenseUtil.releaseKeys(licenseData, drmConfig, userAgent, sourceWarningCallback)
            } catch (e: DrmSession.DrmSessionException) {
                eventEmitter.emit(OfflineEvent.Warning(
                        OfflineWarningCode.DrmLicenseReleaseFailed,
                        "${DrmLicenseUtil.releaseFailedMessage} Reason: ${e.message}"))
                logger.error(DrmLicenseUtil.releaseFailedMessage, e)
                e.printStackTrace()
            }
            // The local copy is removed even when the server release failed.
            store.clear()
            // After the license has been removed, the offline content now has no license
            notifyLicenseUpdated()
        } catch (e: com.bitmovin.media3.exoplayer.drm.UnsupportedDrmException) {
            val code = OfflineErrorCode.DrmGeneral
            val message = e.message ?: ""
            eventEmitter.emit(OfflineEvent.Error(code, DeficiencyMessages.getMessage(getContext(), code, message), e))
        } catch (e: IOException) {
            val code = OfflineErrorCode.FileAccessDenied
            val message = offlineContent.getDataFile().path
            eventEmitter.emit(OfflineEvent.Error(code, DeficiencyMessages.getMessage(getContext(), code, message)))
        }
    }

    /**
     * The drmConfig check comes before the null check, so content without a drmConfig throws the
     * API UnsupportedDrmException even when no license is stored. That exception is not the media3
     * type caught below, so it propagates as is. With a drmConfig and null data the result is (0,
     * 0); otherwise both durations are read from the license via the config's license URL. Media3
     * DRM exceptions are rethrown as the API exceptions carrying the same cause.
     */
    @Synchronized
    fun getLicenseInformation(licenseData: ByteArray?): DrmLicenseInformation {
        checkNotReleased()

        try {
            val drmConfig = offlineContent.sourceConfig.drmConfig ?: throw UnsupportedDrmException("Only Widevine DRM protection is supported")
            if (licenseData == null) {
                return DrmLicenseInformation(
                        0, 0)
            }
            val durations = DrmLicenseUtil.getLicenseDurations(licenseData, drmConfig.licenseUrl, userAgent)
            return DrmLicenseInformation(
                    durations.first,
                    durations.second
            )
        } catch (e: DrmSession.DrmSessionException) {
            throw DrmSessionException(e.cause)
        } catch (e: com.bitmovin.media3.exoplayer.drm.UnsupportedDrmException) {
            throw UnsupportedDrmException(e.cause)
        }
    }

}
