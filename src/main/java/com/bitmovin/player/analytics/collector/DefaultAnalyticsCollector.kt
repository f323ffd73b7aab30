/*
 * Wraps one analytics session, created when the collector is built, and forwards each call to it.
 * It remembers the attached player so that the session's attach or detach runs only when the
 * player actually changes.
 */
package com.bitmovin.player.analytics.collector

import android.content.Context

import com.bitmovin.player.api.Player
import com.bitmovin.player.api.source.Source

import analyticsapi.AnalyticsConfig
import analyticsapi.CustomData
import analyticsapi.DefaultMetadata
import analyticsapi.SourceMetadata

import analyticscore.AnalyticsSessionImpl

/**
 * Creates the underlying [AnalyticsSessionImpl] and keeps the current player attached to it.
 */
internal class DefaultAnalyticsCollector(
    context: Context,
    config: AnalyticsConfig,
    defaultMetadata: DefaultMetadata
) : AnalyticsCollector {

    /**
     * This is the last player passed to attachPlayer. Null means the session currently has no
     * player attached.
     */
    private var player: Player? = null
    private val session: AnalyticsSessionImpl = AnalyticsSessionImpl.create(context, config, defaultMetadata)

    /**
     * Attaches the given [player] to [session], or detaches the current one if [player] is null.
     */
    override fun attachPlayer(player: Player?) {
        // Passing the same player again, or null twice, does nothing, so repeated event-driven
        // calls don't re-attach the session.
        if (player == this.player) {
            return
        }

        // Switching directly from one player to another attaches the new one without calling
        // detachPlayer first.
        if (player != null) {
            this.session.attachPlayer(player)
        } else {
            this.session.detachPlayer()
        }
        this.player = player
    }

    override fun getImpressionId(): String = session.impressionId

    override fun getUserId(): String = session.userId

    override fun sendCustomDataEvent(customData: CustomData) {
        session.sendCustomDataEvent(customData = customData)
    }

    override fun setCustomData(source: Source, customData: CustomData) {
        session.setCustomData(source, customData)
    }

    override fun setSourceMetadata(source: Source, sourceMetadata: SourceMetadata) {
        session.setSourceMetadata(source, sourceMetadata)
    }
}
