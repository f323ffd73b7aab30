/*
 * Supplies ConfigService values from the Android context and the PlayerConfig. The device type
 * comes from a Fire TV system feature check, then the UI mode. It is prefixed to the platform
 * version to form the user agent. The integration label depends on which React Native or Flutter
 * detector matches first. userAgent and integration are computed once at construction. deviceType,
 * packageName and liveMinTimeShiftBufferDepth are recomputed on each access, and the remaining
 * values are constants.
 */
package com.bitmovin.player.core.source

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.playlist.PlaylistOptions
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.core.platform.FlutterDetector
import com.bitmovin.player.core.platform.ReactNativeDetector

internal class PlayerInfo(
    private val context: Context,
    override val playerConfig: PlayerConfig,
) : ConfigService {
    /**
     * Mutable, starting from default options.
     */
    override var playlistOptions: PlaylistOptions = PlaylistOptions()

    val deviceType: String get() {
        // Fire TV devices are reported separately from other TV devices.
        val isAmazon = context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
        // Checked before the UI mode, so a Fire TV reports "firetv" even when in television mode.
        if (isAmazon) {
            return "firetv"
        }

        // A missing service counts as undefined mode, which yields "generic".
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
        return when (uiModeManager?.currentModeType ?: Configuration.UI_MODE_TYPE_UNDEFINED) {
            Configuration.UI_MODE_TYPE_TELEVISION -> "tv"
            Configuration.UI_MODE_TYPE_WATCH -> "watch"
            Configuration.UI_MODE_TYPE_CAR -> "car"
            else -> "generic"
        }
    }

    /**
     * For example, a television device gives "tv:" followed by the platform version.
     */
    override val userAgent = buildString {
        append(deviceType)
        append(":")
        append(EnvironmentUtil.getPlatformVersion())
    }

    override val platform = "android"

    /**
     * Checks are ordered so a player-specific detection wins over the general view or embedding
     * check; the result is null when none match.
     */
    override val integration: String? = when {
        ReactNativeDetector.INSTANCE.hasPlayerView() -> "react-native-acmeplay"
        ReactNativeDetector.INSTANCE.hasReactRootView() -> "react-native-other"
        FlutterDetector.INSTANCE.hasPlayerPlugin() -> "flutter-acmeplay"
        FlutterDetector.INSTANCE.hasFlutterEmbedding() -> "flutter-other"
        else -> null
    }

    /**
     * A system property of that name overrides the default.
     */
    override val licensingUrl: String = System.getProperty("player.licensingUrl") ?: "https://licensing.example/licensing"
    override val licenseTimeout = 30.0
    override val heartbeatInterval = 10.0
    override val packageName: String get() = context.applicationContext.packageName
    override val bitrateLimit = 40000
    /**
     * Read from playerConfig on every access, so it follows the config's current value.
     */
    override val liveMinTimeShiftBufferDepth: Double
        get() = playerConfig.liveConfig.minTimeShiftBufferDepth
    override val sdkVersion: String get() = "3.50.0"
}
