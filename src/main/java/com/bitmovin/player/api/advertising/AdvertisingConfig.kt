package com.bitmovin.player.api.advertising

/**
 * The ads to schedule, and who receives the IMA ads manager of a running ad.
 */
data class AdvertisingConfig(
    val schedule: List<AdItem> = emptyList(),
    val adsManagerAvailableCallback: AdsManagerAvailableCallback? = null
)
