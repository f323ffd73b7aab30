package com.bitmovin.player.core.drm2

import android.os.Build
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.base.internal.util.EnvironmentUtil

/**
 * [DrmSessionManagerCache] is a utility that allows for caching and re-using [DrmSessionManager]s
 * if configured to do so (see [DrmConfig.shouldKeepDrmSessionsAlive]).
 */
internal class DrmSessionManagerCache {
    /**
     * Cached [DrmSessionManager]s indexed by a key derived from their [DrmConfig].
     */
    private val sessionManagers = mutableMapOf<DrmSessionKey, SessionCachingDrmSessionManager>()

    /**
     * Configs that produce the same key share one manager.
     */
    fun getSessionManager(drmConfig: DrmConfig): DrmSessionManager? =
        sessionManagers[DrmSessionKeys.getKey(drmConfig)]

    fun releaseAll() {
        // Nothing can have been cached below this API level, because the provider throws before
        // creating a manager.
        if (EnvironmentUtil.getBuildSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return
        }

        // Each manager hands back its recorded sessions and releases itself before the map is
        // emptied.
        sessionManagers.values.forEach { drmSessionManager ->
            drmSessionManager.releaseSessions()
        }
        sessionManagers.clear()
    }

    /**
     * Adding twice for the same key throws IllegalStateException rather than replacing the
     * existing manager.
     */
    fun addSessionManager(
        drmConfig: DrmConfig,
        drmSessionManager: SessionCachingDrmSessionManager,
    ) {
        // A session manager for this config was already added to the cache
        if (sessionManagers[DrmSessionKeys.getKey(drmConfig)] != null) {
            error("drm session manager already present for this config.")
        }

        // Prepared exactly once, when it enters the cache.
        drmSessionManager.prepare()
        sessionManagers[DrmSessionKeys.getKey(drmConfig)] = drmSessionManager
    }
}
