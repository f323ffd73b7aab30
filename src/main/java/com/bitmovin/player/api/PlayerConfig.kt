package com.bitmovin.player.api

import com.bitmovin.player.api.advertising.AdvertisingConfig

/**
 * How a player is set up.
 */
data class PlayerConfig(
    val advertisingConfig: AdvertisingConfig = AdvertisingConfig()
)
