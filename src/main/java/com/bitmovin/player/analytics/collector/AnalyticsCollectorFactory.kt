package com.bitmovin.player.analytics.collector

import android.content.Context

import analyticsapi.AnalyticsConfig
import analyticsapi.DefaultMetadata

object AnalyticsCollectorFactory {
    /**
     * Creates a new analytics collector.
     * @param context The context to use for the analytics collector.
     * @param config The config to use for the analytics collector.
     * @param defaultMetadata The default metadata to use for the analytics collector.
     * @return A new analytics collector.
     */
    @JvmStatic
    fun create(context: Context, config: AnalyticsConfig, defaultMetadata: DefaultMetadata): AnalyticsCollector {
        // Each call builds a new collector with its own session; nothing is cached or shared
        // between calls.
        return DefaultAnalyticsCollector(context, config, defaultMetadata)
    }
}
