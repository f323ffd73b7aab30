/*
 * Gives the player a platform MediaDrm for a scheme UUID, and applies the preferred Widevine
 * security level when the config sets one. If the platform cannot create a DRM for that UUID, a
 * DummyExoMediaDrm is returned instead, so UnsupportedDrmException never leaves this method.
 */
package com.bitmovin.player.core.drm3

import com.bitmovin.media3.exoplayer.drm.DummyExoMediaDrm
import com.bitmovin.media3.exoplayer.drm.ExoMediaDrm
import com.bitmovin.media3.exoplayer.drm.FrameworkMediaDrm
import com.bitmovin.media3.exoplayer.drm.UnsupportedDrmException
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.media3.common.util.Log
import java.util.UUID

internal class MediaDrmFactory(
    private val deficiencyService: DeficiencyService,
    private val drmConfig: DrmConfig,
) : ExoMediaDrm.Provider {
    override fun acquireExoMediaDrm(uuid: UUID): ExoMediaDrm = try {
        val framework = FrameworkMediaDrm.newInstance(uuid)

        // Only a WidevineConfig carries a security level. Any other config, or a null preference,
        // skips the property.
        when (drmConfig) {
            is WidevineConfig -> drmConfig.preferredSecurityLevel
            else -> null
        }?.let { securityLevel ->
            try {
                // A failure here does not stop acquisition. A warning carrying the level is
                // emitted and the instance is still returned.
                framework.setPropertyString("securityLevel", securityLevel)
            } catch (e: Exception) {
                deficiencyService.emitWarning(
                    SourceWarningCode.DrmSecurityLevelEnforcementFailed,
                    securityLevel,
                )
            }
        }

        framework
    } catch (e: UnsupportedDrmException) {
        Log.w("Player", "Failed to instantiate a FrameworkMediaDrm for uuid: $uuid.")
        DummyExoMediaDrm()
    }
}
