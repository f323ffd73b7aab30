package com.bitmovin.player.analytics.collector

import com.bitmovin.player.api.analytics.SourceAnalyticsApi
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.core.internal.getExtensionPoint

import analyticsapi.SourceMetadata

/**
 * Returns the analytics API made available by the [SourceAnalyticsPlugin].
 */
val Source.sourceAnalytics: SourceAnalyticsApi
    get() = sourcePlugin.analyticsApi

/**
 * Returns the [SourceAnalyticsPlugin] registered in this source, attaching one with empty metadata if none is present.
 */
val Source.sourcePlugin: SourceAnalyticsPlugin
    get() = getExtensionPoint(this).getPlugin(SourceAnalyticsPlugin::class)
        ?: this.attachSourceAnalytics(SourceMetadata())
