/*
 * Hosts a Bitmovin player inside a Flutter platform view, using an inflated layout that holds the
 * player frame, a skip-ads button and a rating overlay. loadVideo must run first. It builds a DASH
 * source with Widevine DRM, subtitles and optional IMA pre-roll ads, then creates the player and
 * view, registers event listeners and starts playback from a saved position. Play, pause and seek
 * events report the position back to Flutter over the method channel, while ad events drive the
 * skip button. dispose removes the same listener instances, cancels the periodic tracking task and
 * destroys the view and player.
 */
package com.elbebex.whitelabel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSource
import com.bitmovin.player.api.advertising.AdSourceType
import com.bitmovin.player.api.advertising.AdsManagerAvailableCallback
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.google.ads.interactivemedia.v3.api.AdsManager
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONObject
import ads.SkippableAd

class BitmovinPlayerController(
    private val context: Context, private val methodChannel: MethodChannel

) : DefaultLifecycleObserver, PlatformView {
    /**
     * Inflated with a null parent, so the layout is a detached root; getView returns it as the
     * platform view's content.
     */
    private val rootLayout: ConstraintLayout =
        LayoutInflater.from(context).inflate(R.layout.bitmovinplayer_layout, null) as ConstraintLayout
    private val skipAdsButton: Button = rootLayout.findViewById(R.id.btn_skip_ads)
    private val playerViewContainer: FrameLayout = rootLayout.findViewById(R.id.main_media_frame)
    /**
     * Assigned only in loadVideo, so pausePlayback or dispose before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerView: PlayerView
    private lateinit var player: Player
    /**
     * Set only by the ads-manager callback, which loadVideo installs only when at least one ad tag
     * URL is given.
     */
    private lateinit var adsManager: AdsManager
    /**
     * When null, play, pause and seek events send no tracking and show no rating; its "id" string
     * names the video in every report.
     */
    private var trackingInfo: JSONObject? = null
    /**
     * Self-rescheduling task, kept in a field so a later play event or dispose can remove its
     * pending post.
     */
    private var trackingRunnable: Runnable? = null
    private var hideUi = false
    private val handler = Handler(Looper.getMainLooper())

    private var skipableAds: List<SkippableAd> = mutableListOf()

    /**
     * Listeners are held in fields so unregisterListeners can pass player.off the exact instances
     * that registerListeners passed to player.on.
     */
    private val playListener = EventListener<PlayerEvent.Play> { playEvent -> onPlay(this, playEvent) }
    private val pausedListener = EventListener<PlayerEvent.Paused> { pausedEvent -> onPaused(this, pausedEvent) }
    private val seekedListener = EventListener<PlayerEvent.Seeked> { seekedEvent -> onSeeked(this, seekedEvent) }
    private val adStartedListener = EventListener<PlayerEvent.AdStarted> { adStartedEvent -> onAdStarted(this, adStartedEvent) }
    private val adQuartileListener =
        EventListener<PlayerEvent.AdQuartile> { adQuartileEvent -> onAdQuartile(this, adQuartileEvent) }
    private val adFinishedListener =
        EventListener<PlayerEvent.AdFinished> { adFinishedEvent -> onAdFinished(this, adFinishedEvent) }

    /**
     * The skip button becomes visible on an ad's quartile event and stays visible until the ad
     * finishes or is skipped.
     */
    private fun onAdQuartile(controller: BitmovinPlayerController, quartile: PlayerEvent.AdQuartile) {
        controller.skipAdsButton.visibility = View.VISIBLE
    }

    /**
     * Only content playback is tracked: while player.isAd is true, a play event neither shows the
     * rating nor starts the timer.
     */
    private fun onPlay(controller: BitmovinPlayerController, play: PlayerEvent.Play) {
        if (controller.trackingInfo != null) {
            if (!controller.player.isAd) {
                controller.showRatingTemporarily()
                // Removing the earlier runnable keeps a single 30-second chain even when play
                // fires repeatedly, for example after each resume.
                controller.trackingRunnable?.let { controller.handler.removeCallbacks(it) }
                // Reports the playback position every 30 seconds
                controller.trackingRunnable = Runnable {
                    if (controller.trackingInfo != null) {
                        controller.trackProgress(
                            controller.trackingInfo!!.getString("id"), controller.player.currentTime
                        )
                    }
                    // Reposts itself, so reports go out 30 s, 60 s, 90 s and so on after play,
                    // until the callback is removed.
                    controller.handler.postDelayed(controller.trackingRunnable!!, 30000)
                }

                controller.handler.postDelayed(controller.trackingRunnable!!, 30000)
            }
        }
    }

    /**
     * Sends an immediate report after a seek, so the stored position matches the new spot without
     * waiting for the next 30-second tick.
     */
    private fun onSeeked(controller: BitmovinPlayerController, seeked: PlayerEvent.Seeked) {
        if (controller.trackingInfo != null) {
            controller.trackProgress(controller.trackingInfo!!.getString("id"), controller.player.currentTime)
        }
    }

    private fun unregisterListeners() {
        player.off(playListener)
        player.off(pausedListener)
        player.off(seekedListener)
        player.off(adStartedListener)
        player.off(adQuartileListener)
        player.off(adFinishedListener)
    }

    /**
     * Acts only when the overlay is INVISIBLE, so repeated play or pause events within the
     * 20-second window neither restart the timer nor queue extra hides.
     */
    private fun showRatingTemporarily() {
        val ratingContainer: LinearLayout = rootLayout.findViewById(R.id.ll_rating_container)
        if (ratingContainer.visibility == View.INVISIBLE) {
            ratingContainer.visibility = View.VISIBLE
            handler.postDelayed({ hideRatingContainer(ratingContainer) }, 20000)
        }
    }

    private fun hideRatingContainer(ratingContainer: LinearLayout) {
        ratingContainer.visibility = View.INVISIBLE
    }

    /**
     * Builds a query-style string and sends it as the argument of the "trackingVideo" call. For
     * example, id "42" at 12.5 s gives "tracking_id=42&t=12.5".
     */
    private fun trackProgress(id: String, time: Double) {
        val trackingParams = "tracking_id=$id&t=$time"
        methodChannel.invokeMethod("trackingVideo", trackingParams)
    }

    private fun registerListeners() {
        player.on(PlayerEvent.Paused::class.java, pausedListener)
        player.on(PlayerEvent.Play::class.java, playListener)
        player.on(PlayerEvent.Seeked::class.java, seekedListener)
        player.on(PlayerEvent.AdQuartile::class.java, adQuartileListener)
        player.on(PlayerEvent.AdStarted::class.java, adStartedListener)
        player.on(PlayerEvent.AdFinished::class.java, adFinishedListener)
    }

    /**
     * Null or empty tracking info starts playback at 0.0. Otherwise "last_timeline_position" is
     * turned into text and parsed, so 125 gives 125.0 and "125.5" gives 125.5.
     */
    private fun readLastPosition(trackingInfo: JSONObject?): Double {
        return if (trackingInfo == null || trackingInfo.length() == 0) {
            0.0
        } else {
            trackingInfo.get("last_timeline_position").toString().toDouble()
        }
    }

    private fun onAdsManagerAvailable(controller: BitmovinPlayerController, adsManager: AdsManager) {
        controller.adsManager = adsManager
    }

    private fun onPaused(controller: BitmovinPlayerController, paused: PlayerEvent.Paused) {
        if (controller.trackingInfo != null) {
            controller.showRatingTemporarily()
            controller.trackProgress(controller.trackingInfo!!.getString("id"), controller.player.currentTime)
        }
    }

    private fun onAdFinished(controller: BitmovinPlayerController, finished: PlayerEvent.AdFinished) {
        controller.skipAdsButton.visibility = View.INVISIBLE
    }

    private fun onAdStarted(controller: BitmovinPlayerController, started: PlayerEvent.AdStarted) {
        // The click handler is attached when the ad starts, but the button only appears at the
        // first quartile event.
        controller.skipAdsButton.setOnClickListener { view -> onSkipAdClicked(controller, view) }
    }

    /**
     * Relies on adsManager having been set by the callback that loadVideo installs when ad tags
     * are present.
     */
    private fun onSkipAdClicked(controller: BitmovinPlayerController, view: View) {
        controller.adsManager.destroy()
        controller.skipAdsButton.visibility = View.INVISIBLE
    }

    fun pausePlayback() {
        player.pause()
        playerView.onPause()
    }

    /**
     * An empty qualifier leaves both text views unchanged, even when genres is non-empty.
     */
    fun setRatingInfo(qualifier: String, genres: String) {
        if (qualifier.isEmpty()) {
            // Do nothing if no rating info passed
        } else {
            val txtRated: TextView = rootLayout.findViewById(R.id.txt_rated)
            val txtCategory: TextView = rootLayout.findViewById(R.id.txt_category)
            txtRated.text = qualifier
            txtCategory.text = genres
        }
    }

    /**
     * Listeners are removed and the pending tracking post is cancelled before the player is
     * destroyed, so no further reports are posted afterwards.
     */
    override fun dispose() {
        unregisterListeners()
        if (trackingRunnable != null) {
            handler.removeCallbacks(trackingRunnable!!)
        }
        playerView.onStop()
        playerView.onDestroy()
        player.destroy()
    }

    override fun getView(): View? {
        return rootLayout
    }

    /**
     * Must run before pausePlayback or dispose, because it assigns player and playerView.
     */
    fun loadVideo(
        url: String,
        adsTagUrl: List<String>,
        adsSkipable: List<SkippableAd>,
        subtitles: List<Map<String, Any>>,
        trackingInfo: JSONObject?,
        hideUi: Boolean
    ) {
        this.hideUi = hideUi
        this.trackingInfo = trackingInfo
        skipableAds = adsSkipable

        // Stays an empty config, so no ads play, unless ad tag URLs are supplied below.
        var advConfig = AdvertisingConfig()

        val sourceConfig = SourceConfig(url, SourceType.Dash)

        val drmConfig = WidevineConfig(
            "https://widevine-dash.ezdrm.com/proxy?pX=EZDRM_ACCOUNT_ID"
        )
        sourceConfig.drmConfig = drmConfig

        // Each subtitle map needs a "file" string and a "language" map with a "native_name"
        // string. That name is passed for every string argument, and the boolean flag is set only
        // when it equals "vi".
        subtitles.forEach {
            val subtitleUrl = it["file"] as String
            val languageMap = JSONObject(it["language"] as Map<String, Any>)
            val label = languageMap.get("native_name") as String
            val forced = label == "vi"
            sourceConfig.addSubtitleTrack(subtitleUrl, label, label, forced, label)
        }

        // Every tag URL becomes an IMA ad source, and all of them are placed in one item scheduled
        // at position "pre".
        val adSourceArray = Array(adsTagUrl.size) { index ->
            AdSource(AdSourceType.Ima, adsTagUrl[index])
        }

        if (adSourceArray.isNotEmpty()) {
            val adItems = arrayListOf<AdItem>()
            adItems.add(AdItem("pre", *adSourceArray))
            advConfig = AdvertisingConfig(adItems, adsManagerAvailableCallback = AdsManagerAvailableCallback { adsManager ->
                onAdsManagerAvailable(this, adsManager)
            })
        }

        val playerConfig = PlayerConfig(
            advertisingConfig = advConfig
        )

        player = Player.create(context, playerConfig)

        playerView = PlayerView(context, player).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }

        playerView.isKeepScreenOn = true

        if (hideUi) {
            playerView.isUiVisible = false
        }
        // Listeners are registered before load and play, so the first Play event already starts
        // tracking.
        registerListeners()

        playerViewContainer.addView(playerView)
        player.load(sourceConfig)

        // The seek is issued right after load, so playback begins from the saved position rather
        // than from the start.
        player.seek(readLastPosition(trackingInfo))
        player.play()
    }
}
