/*
 * Builds the DRM session manager for a source from its DRM config. create first rejects devices
 * below API 18, then picks by shouldKeepDrmSessionsAlive: true reuses, or builds and caches, a
 * SessionCachingDrmSessionManager keyed by the config; false builds a fresh uncached manager; and
 * a missing config or flag yields DRM_UNSUPPORTED. createDrmSessionManager chooses the license
 * callback by config type, applies tweaks for clear content and switches to offline playback mode
 * when the source carries an offline DRM id. License warnings go to the source's own event
 * emitter, and info messages go to the player emitter.
 */
package com.bitmovin.player.core.drm2

import android.content.Context
import android.os.Build
import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.drm.DefaultDrmSessionManager
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.deficiency.exception.UnsupportedDrmException
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.offline.OfflineSourceConfig
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.core.R
import com.bitmovin.player.core.drm3.ClearKeyLicenseCallback
import com.bitmovin.player.core.drm3.MediaDrmFactory
import com.bitmovin.player.core.emitter.downloadFinishedListener
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.util.DrmLicenseUtil
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.media3.common.util.Util

internal class DefaultDrmSessionManagerProvider(
    private val drmSessionManagerCache: DrmSessionManagerCache,
    private val context: Context,
    private val configService: ConfigService,
    private val eventEmitter: PlayerEventEmitter,
) : DrmSessionFactory {

    private fun createDrmSessionManager(source: InternalSource): DefaultDrmSessionManager {
        if (EnvironmentUtil.getBuildSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw UnsupportedDrmException(1)
        }

        val config = source.config
        val drmConfig = config.drmConfig
        // ClearKey and Widevine are the only accepted types; any other config, including null,
        // throws UnsupportedDrmException.
        val drmCallback = when (drmConfig) {
            is ClearKeyConfig -> ClearKeyLicenseCallback(drmConfig)
            is WidevineConfig -> DrmLicenseUtil.createLicenseCallback(
                drmConfig,
                Util.getUserAgent(context, context.getString(R.string.app_name)),
                source.eventEmitter.downloadFinishedListener(),
                configService.playerConfig.networkConfig,
                { code, message -> emitWarning(source, code, message) },
            )
            else -> throw UnsupportedDrmException(1)
        }

        val drmSessionManagerBuilder = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(drmConfig!!.uuid, MediaDrmFactory(source.deficiencyService, drmConfig))
            .apply {
                val tweaks = configService.playerConfig.tweaksConfig
                // Either tweak flag makes the manager open sessions for clear video and audio as
                // well.
                if (tweaks.useDrmSessionForClearPeriods || tweaks.useDrmSessionForClearSources) {
                    setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO)
                }
            }
            .setPlayClearSamplesWithoutKeys(true)
            .build(drmCallback)

        val drmId = (config as? OfflineSourceConfig)?.drmId
        if (drmId != null) {
            // An offline source plays with the stored license identified by drmId instead of
            // requesting a new one.
            drmSessionManagerBuilder.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, drmId)
            eventEmitter.emit(PlayerEvent.Info("Using offline license key for playback."))
        }

        return drmSessionManagerBuilder
    }

    private fun emitWarning(
        source: InternalSource,
        code: SourceWarningCode,
        message: String,
    ) {
        source.eventEmitter.emit(SourceEvent.Warning(code, message))
    }

    override fun create(source: InternalSource): DrmSessionManager {
        if (EnvironmentUtil.getBuildSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw UnsupportedDrmException(1)
        }

        val drmConfig = source.config.drmConfig
        // This is null when there is no DRM config, which leads to DRM_UNSUPPORTED below.
        val shouldKeepDrmSessionsAlive = drmConfig?.shouldKeepDrmSessionsAlive

        return when {
            // Retrieve a cached DrmSessionManager, or create and cache a new one.
            shouldKeepDrmSessionsAlive == true -> {
                val cachedDrmSessionManager = drmSessionManagerCache.getSessionManager(drmConfig!!)
                val sessionStatus = if (cachedDrmSessionManager != null) "Reusing" else "No"
                // Emits "Reusing DRM session." on a cache hit or "No DRM session to reuse,
                // creating new one." on a miss.
                eventEmitter.emit(PlayerEvent.Info("$sessionStatus DRM session${if (cachedDrmSessionManager == null) " to reuse, creating new one" else ""}."))
                val drmSessionManager = cachedDrmSessionManager
                    ?: SessionCachingDrmSessionManager(createDrmSessionManager(source)).also {
                        // The cache prepares the new manager when adding it and raises an error if
                        // one already exists for this config key.
                        drmSessionManagerCache.addSessionManager(drmConfig, it)
                    }

                drmSessionManager
            }
            // Create a DrmSessionManager that is not cached.
            shouldKeepDrmSessionsAlive == false -> createDrmSessionManager(source)
            else -> DrmSessionManager.DRM_UNSUPPORTED
        }
    }
}
