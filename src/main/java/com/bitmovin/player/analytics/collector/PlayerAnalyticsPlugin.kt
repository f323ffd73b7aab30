package com.bitmovin.player.analytics.collector

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.analytics.AnalyticsApi
import com.bitmovin.player.api.analytics.SourceAnalyticsApi
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.internal.plugin.Plugin

/**
 * Public access point for the analytics API.
 * It reacts to player events to keep the analytics collector attached to the player and its sources.
 */
class PlayerAnalyticsPlugin(
    private val player: Player,
    private val analyticsCollector: AnalyticsCollector
) : Plugin {

    val analyticsApi: AnalyticsApi
        get() = analyticsCollector

    init {
        // Attached at construction, so the collector tracks the player before any Active event
        // arrives.
        analyticsCollector.attachPlayer(player)
        player.on(
            PlayerEvent.SourceAdded::class
        ) { (source) ->
            source.sourcePlugin.analyticsCollector = analyticsCollector
        }
        player.on(
            PlayerEvent.SourceRemoved::class
        ) { (source) ->
            source.sourcePlugin.analyticsCollector = null
        }
        player.on(
            PlayerEvent.Active::class
        ) { updateCollectorPlayer() }
        player.on(
            PlayerEvent.PlaylistTransition::class
        ) { updateCollectorPlayer() }
        player.on(
            PlayerEvent.Inactive::class
        ) { updateCollectorPlayer() }
        player.on(
            PlayerEvent.Destroy::class
        ) {
            // Detaches whatever the current source is, unlike updateCollectorPlayer.
            analyticsCollector.attachPlayer(null)
        }
    }

    // Detaches the player while its current source has no source analytics.
    private fun updateCollectorPlayer() {
        val source = player.source
        // A player with no source stays attached; only a source lacking source analytics detaches
        // it.
        analyticsCollector.attachPlayer(
            if (source != null && SourceAnalyticsApi.from(source) == null) null else player
        )
    }
}
