package com.bitmovin.player.core.ads

import android.view.ViewGroup
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.advertising.AdQuartile
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.EventEmitter
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.time.TimeService
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

/**
 * Plays the pre-rolls of the player config's ad schedule, one after the other, through the ad
 * service: each ad's manager goes to the config's callback, the ad plays in the ad player's view,
 * and [isAd] holds while it plays. AdStarted, AdQuartile and AdFinished are emitted; an ad also
 * ends when its manager is destroyed. The content listener is asked to hold content when an ad
 * is asked for and to resume it when no pre-roll is left.
 */
@Suppress("UNUSED_PARAMETER")
internal class AdManager(
    store: PlayerStore,
    private val eventEmitter: EventEmitter<in PlayerEvent>,
    scopeProvider: ScopeProvider,
    private val playerConfig: PlayerConfig,
    timeService: TimeService?,
    private val adLoader: AdLoader,
    private val adPlayer: AdPlayer,
    private val adContainerLayout: ViewGroup?,
    private val scheduledAdItemManager: ScheduledAdItemManager
) {
    interface ContentListener {
        fun onContentHold()

        fun onContentResume()
    }

    var isAd = false
        private set

    private val renderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
    private var contentListener: ContentListener? = null
    private var contentHeld = false
    private var adsManager: AdsManager? = null

    init {
        scheduledAdItemManager.schedule(playerConfig.advertisingConfig.schedule)
        adPlayer.videoAdPlayer.onAdStopped = ::endAd
    }

    fun start(contentListener: ContentListener) {
        this.contentListener = contentListener
        playNextPreRoll()
    }

    private fun playNextPreRoll() {
        val item = scheduledAdItemManager.nextPreRoll()
        // Content holds from the moment a pre-roll is asked for until no pre-roll is left.
        if (item != null) holdContent()
        if (item != null) return adLoader.load(item, adPlayer.videoAdPlayer, adContainerLayout, ::onLoaded, ::playNextPreRoll)
        if (!contentHeld) return
        contentHeld = false
        contentListener?.onContentResume()
    }

    private fun holdContent() {
        if (contentHeld) return
        contentHeld = true
        contentListener?.onContentHold()
    }

    private fun onLoaded(manager: AdsManager) {
        adsManager = manager
        manager.addAdEventListener { onAdEvent(it.type) }
        playerConfig.advertisingConfig.adsManagerAvailableCallback?.onAdsManagerAvailable(manager)
        manager.init(renderingSettings)
    }

    private fun onAdEvent(type: AdEventType) {
        when (type) {
            AdEventType.LOADED -> adsManager?.start()
            AdEventType.CONTENT_PAUSE_REQUESTED -> {
                isAd = true
                adPlayer.show()
                holdContent()
            }
            AdEventType.STARTED -> eventEmitter.emit(PlayerEvent.AdStarted())
            AdEventType.FIRST_QUARTILE -> eventEmitter.emit(PlayerEvent.AdQuartile(AdQuartile.FirstQuartile))
            AdEventType.MIDPOINT -> eventEmitter.emit(PlayerEvent.AdQuartile(AdQuartile.MidPoint))
            AdEventType.THIRD_QUARTILE -> eventEmitter.emit(PlayerEvent.AdQuartile(AdQuartile.ThirdQuartile))
            AdEventType.CONTENT_RESUME_REQUESTED -> endAd()
            else -> Unit
        }
    }

    private fun endAd() {
        if (!isAd) return
        isAd = false
        adsManager = null
        adPlayer.hide()
        eventEmitter.emit(PlayerEvent.AdFinished())
        playNextPreRoll()
    }
}
