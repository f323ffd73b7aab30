package com.bitmovin.player.analytics.collector

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.analytics.AnalyticsApi
import com.bitmovin.player.core.internal.getExtensionPoint

/**
 * Returns the analytics made available by the [PlayerAnalyticsPlugin], if present.
 */
val Player.analytics: AnalyticsApi?
    get() = playerAnalyticsPlugin?.analyticsApi

/**
 * Returns the [PlayerAnalyticsPlugin] registered in this player, if present.
 */
val Player.playerAnalyticsPlugin: PlayerAnalyticsPlugin?
    get() = getExtensionPoint(this).getPlugin(PlayerAnalyticsPlugin::class)
