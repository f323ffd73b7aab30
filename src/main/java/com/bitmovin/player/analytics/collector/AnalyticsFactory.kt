package com.bitmovin.player.analytics.collector

import android.content.Context
import android.os.Build

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.core.internal.getExtensionPoint

import analyticsapi.AnalyticsConfig
import analyticsapi.DefaultMetadata
import analyticsapi.SourceMetadata

/**
 * The plugin's init attaches the collector and subscribes to player events, so registering it is
 * all that is needed.
 */
fun Player.attachPlayerAnalytics(analyticsCollector: AnalyticsCollector): PlayerAnalyticsPlugin {
    return PlayerAnalyticsPlugin(this, analyticsCollector).also { plugin ->
        getExtensionPoint(this).addPlugin(plugin)
    }
}

internal fun Source.attachSourceAnalytics(sourceMetadata: SourceMetadata): SourceAnalyticsPlugin {
    // The plugin listens on this source's internal emitter so it can warn when the source loads.
    return SourceAnalyticsPlugin(this, sourceMetadata, getExtensionPoint(this).eventEmitter).also { plugin ->
        getExtensionPoint(this).addPlugin(plugin)
    }
}

/**
 * Creates a new player with analytics support.
 * @param context The context to use for the player.
 * @param playerConfig The config to use for the player.
 * @param analyticsConfig The config to use for the analytics collector.
 * @param defaultMetadata The default metadata to use for the analytics collector.
 * @return A new player.
 * @see Player.create
 * @see AnalyticsCollectorFactory.create
 */
fun createPlayer(
    context: Context,
    playerConfig: PlayerConfig,
    analyticsConfig: AnalyticsConfig,
    defaultMetadata: DefaultMetadata
): Player {
    return Player.create(context, playerConfig).also { player ->
        if (EnvironmentUtil.getBuildSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            player.attachPlayerAnalytics(AnalyticsCollectorFactory.create(context, analyticsConfig, defaultMetadata))
        } else {
            getExtensionPoint(player).eventEmitter.emit(PlayerEvent.Warning(
                PlayerWarningCode.IncorrectApiUsage,
                "Player analytics is not supported on devices with API level < 21 (Android < 5)."
            ))
        }
    }
}

/**
 * Creates a new source with analytics support.
 * @param sourceConfig The config to use for the source.
 * @param sourceMetadata The metadata to use for the source.
 * @return A new source.
 * @see Source.create
 */
fun createSource(sourceConfig: SourceConfig, sourceMetadata: SourceMetadata): Source {
    // apply returns the source itself rather than the plugin.
    return Source.create(sourceConfig).apply {
        attachSourceAnalytics(sourceMetadata)
    }
}
