package com.bitmovin.player.api.advertising

import com.google.ads.interactivemedia.v3.api.AdsManager

/**
 * Receives the IMA ads manager of an ad that is about to play.
 */
fun interface AdsManagerAvailableCallback {
    fun onAdsManagerAvailable(adsManager: AdsManager)
}
