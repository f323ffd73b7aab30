package com.bitmovin.player.core.ads

import android.content.Context
import android.view.ViewGroup
import com.bitmovin.player.api.advertising.AdItem
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer

/**
 * Requests an ad item's ad from the ad service: its sources are tried in order, a source whose
 * request fails giving way to the next.
 */
internal class AdLoader(private val context: Context) {
    private val sdk = ImaSdkFactory.getInstance()

    /**
     * Gives [onLoaded] the manager of the first source's ad that loads, to be played by
     * [videoAdPlayer]; calls [onFailed] when every source failed.
     */
    fun load(
        item: AdItem,
        videoAdPlayer: VideoAdPlayer,
        adContainerLayout: ViewGroup?,
        onLoaded: (AdsManager) -> Unit,
        onFailed: () -> Unit
    ) {
        val container = ImaSdkFactory.createAdDisplayContainer(adContainerLayout, videoAdPlayer)
        fun request(index: Int) {
            if (index >= item.sources.size) return onFailed()
            val loader = sdk.createAdsLoader(context, sdk.createImaSdkSettings(), container)
            loader.addAdsLoadedListener { onLoaded(it.adsManager) }
            loader.addAdErrorListener { request(index + 1) }
            loader.requestAds(sdk.createAdsRequest().apply { adTagUrl = item.sources[index].tag })
        }
        request(0)
    }
}
