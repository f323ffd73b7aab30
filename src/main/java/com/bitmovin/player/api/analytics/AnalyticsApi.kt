package com.bitmovin.player.api.analytics

import analyticsapi.CustomData

/**
 * The analytics of a player: the ids of its analytics session and custom data events.
 */
interface AnalyticsApi {
    fun getImpressionId(): String

    fun getUserId(): String

    fun sendCustomDataEvent(customData: CustomData)
}
