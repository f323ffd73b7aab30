package com.bitmovin.player.api.analytics

import analyticsapi.CustomData
import analyticsapi.SourceMetadata
import com.bitmovin.player.analytics.collector.SourceAnalyticsPlugin
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.core.internal.getExtensionPoint

/**
 * The analytics of a source: its metadata and custom data.
 */
interface SourceAnalyticsApi {
    val metadata: SourceMetadata

    var customData: CustomData

    companion object {
        /** The source's analytics, or null when none were attached to it. */
        fun from(source: Source): SourceAnalyticsApi? = getExtensionPoint(source).getPlugin(SourceAnalyticsPlugin::class)
    }
}
