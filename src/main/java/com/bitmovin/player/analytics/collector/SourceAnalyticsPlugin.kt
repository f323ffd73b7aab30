package com.bitmovin.player.analytics.collector

import com.bitmovin.player.api.analytics.SourceAnalyticsApi
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.base.internal.plugin.Plugin
import com.bitmovin.player.core.event.SourceEventEmitter

import analyticsapi.CustomData
import analyticsapi.SourceMetadata

/**
 * Public access point for the source analytics API.
 * On load, it warns if the source has metadata but no analytics collector.
 */
class SourceAnalyticsPlugin internal constructor(
    private val source: Source,
    sourceMetadata: SourceMetadata,
    internalEventEmitter: SourceEventEmitter
) : Plugin, SourceAnalyticsApi {

    /**
     * Replaced via copy on each customData change, so the latest values are always kept here.
     */
    private var sourceMetadata: SourceMetadata = sourceMetadata

    override val metadata: SourceMetadata
        get() = sourceMetadata

    /**
     * The collector to send analytics events to.
     * This is set by the [PlayerAnalyticsPlugin] when the source is added to the player and cleared when it is removed.
     * If not set, the source has not been attached to a player that supports analytics.
     * Setting a collector passes the current metadata of this source to it.
     */
    var analyticsCollector: AnalyticsCollector? = null
        set(value) {
            // Metadata is sent before the collector is stored, so it reaches the collector ahead
            // of any later customData update. Setting null sends nothing.
            value?.setSourceMetadata(source, sourceMetadata)
            field = value
        }

    val analyticsApi: SourceAnalyticsApi
        get() = this

    override var customData: CustomData
        get() = metadata.customData
        set(value) {
            // Updated even with no collector, so a collector set later receives this customData
            // through setSourceMetadata.
            sourceMetadata = sourceMetadata.copy(customData = value)
            analyticsCollector?.setCustomData(source, value)
        }

    init {
        internalEventEmitter.on(SourceEvent.Load::class) {
            // Default metadata counts as none, so sources given empty metadata by sourcePlugin
            // never trigger this warning.
            if (analyticsCollector == null && sourceMetadata != SourceMetadata()) {
                internalEventEmitter.emit(
                    SourceEvent.Warning(
                        SourceWarningCode.IncorrectApiUsage,
                        "Source has analytics metadata but the player was created without analytics. " +
                            "No analytics events will be sent."
                    )
                )
            }
        }
    }
}
