package com.bitmovin.player.api.advertising

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The ads to schedule, and who receives the IMA ads manager of a running ad.
 */
@Serializable
data class AdvertisingConfig(
    val schedule: List<AdItem> = emptyList(),
    @Transient val adsManagerAvailableCallback: AdsManagerAvailableCallback? = null
)
