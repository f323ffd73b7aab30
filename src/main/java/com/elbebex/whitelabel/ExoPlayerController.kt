/*
 * Embeds an ExoPlayer into a Flutter platform view and plays one media item while placing IMA ad
 * breaks at positions derived from the content duration. loadMedia must run first: it sets up the
 * content item, the ads loader and the milestone runnable. Once the player is ready,
 * buildMilestones fills the break list, and checkMilestones polls every second. When the playhead
 * passes the next milestone, ads are requested one tag URL at a time through requestNextAd, and
 * each ad's end comes back through resumeContent, which either asks for the next ad or shows
 * content again. Progress is reported to Dart over the channel every 30 seconds and on pause or
 * seek. dispose tears down all of it.
 */
package com.elbebex.whitelabel

import ads.AdMilestone
import ads.AdPlayerEvent
import ads.SkippableAd
import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.common.collect.ImmutableList
import eventbus.AdEventBus
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONObject
import playback.PlayerState

/**
 * Also the listener for its own player, its AdPlayer and the IMA loader, so every callback runs
 * against the shared break state below.
 */
@OptIn(markerClass = [UnstableApi::class])
class ExoPlayerController(private val context: Context, methodChannel: MethodChannel) : DefaultLifecycleObserver, PlatformView, AdPlayer.AdPlayerCallback, AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener,
    Player.Listener {
    private val rootLayout: ConstraintLayout
    private var player:ExoPlayer
    private var playerView: PlayerView
    private var mediaUrl:String? = null
    /**
     * Set to PREPARED by loadMedia; nothing shown here reads it.
     */
    private var playerState = PlayerState.NOT_INITIALIZED
    private val channel:MethodChannel = methodChannel
    /**
     * Set by dispose; the lifecycle callbacks check it so that a released player is never touched
     * again.
     */
    private var disposed = false

    //Ad Players Vars
    private var adPlayer:AdPlayer
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var imaSdkFactory: ImaSdkFactory? = null
    private var controllerHidden: Boolean = false
    /**
     * Kept sorted by position; findMilestone and checkMilestones only look at the head, which is
     * removed once it is reached.
     */
    private var adsMilestones = ArrayList<AdMilestone>()
    /**
     * Read by index alongside adTagUrls: entry i describes the ad requested from adTagUrls[i].
     */
    private var skipableAds:ArrayList<SkippableAd> = ArrayList()
    private var adState: AdPlayerEvent.Type? = null
    private var timerEnabled = false
    /**
     * When set, the next LOADED event discards the break instead of starting it; destroyAdsManager
     * clears it.
     */
    private var discardPending = false
    /**
     * True from the moment an ad is requested until resumeContent; while set, content callbacks
     * skip milestone polling and tracking.
     */
    private var adPlaying = false
    private val mainHandler: Handler
    private var skipButton: Button
    private var adLoadTimer: CountDownTimer? = null
    private var adFirstPlayed = false
    /**
     * Index in adTagUrls of the next request; requestNextAd increments it, and it goes back to 0
     * when a break ends or the URLs run out.
     */
    private var currentAd: Int = 0
    /**
     * Ads counted in the current break, against adBreakLimit; when the two are equal no break is
     * in progress, which is why both start at 2.
     */
    private var adBreakCount: Int = 2
    private var adBreakLimit: Int = 2
    private var adTagUrls:List<String> = ArrayList()
    private var skipButtonRunnable: Runnable? = null
    private var milestoneRunnable: Runnable? = null
    private val milestoneHandler: Handler = Handler(Looper.getMainLooper())
    private var trackingRunnable: Runnable? = null
    private var trackingHandler: Handler = Handler(Looper.getMainLooper())
    private var mediaInfo: JSONObject? = null
    /**
     * Lets onRenderedFirstFrame seek to the saved position only on the first frame.
     */
    private var initialSeek = true

    private val adEventBus: AdEventBus

    init {
        // Inflated without a parent; the returned root becomes the platform view through getView.
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.exoplayer_layout, null)
        val parentLayout: ConstraintLayout = inflatedView as ConstraintLayout
        val frameLayout: FrameLayout = parentLayout.findViewById(R.id.main_media_frame)
        this.skipButton = parentLayout.findViewById(R.id.btn_skip_ads)
        this.playerView = parentLayout.findViewById(R.id.exo_player_view)
        this.mainHandler = Handler(Looper.getMainLooper())
        this.rootLayout = parentLayout
        this.player =  ExoPlayer.Builder(context).build()

        // The ad player's view goes into the media frame, where pauseContent and resumeContent
        // toggle it against the content view.
        this.adPlayer = AdPlayer(context, 10)
        adPlayer.setCallback(this)
        frameLayout.addView(adPlayer.getAdPlayerView())

        this.adEventBus = AdEventBus()
    }

    // Only the first remaining milestone is checked; once reached it is removed from the list.
    private fun findMilestone(time: Long): AdMilestone? {
        if (adsMilestones.isEmpty()) return null
        var closestMilestone: AdMilestone? = null
        // Iterates a copy, so removing the head from the live list does not disturb the loop.
        // Example: heads at 0 and 300000 ms with time 150000 returns the 0 ms entry and removes
        // it; a second call at 150000 returns null.
        val milestonesCopy = ArrayList<AdMilestone>()
        milestonesCopy.addAll(adsMilestones)
        for (milestone in milestonesCopy) {
            if (time < milestone.startingTime.toLong()) break
            if (time >= milestone.startingTime.toLong()) {
                adsMilestones.removeFirst()
                closestMilestone = milestone
                break
            }
        }
        return closestMilestone
    }

    private fun releaseAdsLoader() {
        adsLoader?.let {
            it.removeAdErrorListener(this)
            it.removeAdsLoadedListener(this)
            it.release()
            adsLoader = null
        }
    }

    private fun releasePlayer() {
        // Content player first, then the ad player, then the bus registration.
        player.stop()
        player.release()
        adPlayer.release()
        adPlayer.destroy()
        adEventBus.unregister(this)
    }

    private fun pauseContent() {
        adPlayer.getAdPlayerView().visibility = View.VISIBLE

        playerView.visibility = View.GONE
        player.pause()
    }

    private fun startSkipTimer() {
        skipButton.setOnClickListener({
            skipButton.visibility = View.INVISIBLE
            resumeContent()
        })
        // requestNextAd has already incremented currentAd, so the ad now showing is one back; for
        // example, currentAd 1 reads skipableAds[0]. The clamp guards the index 0 case.
        var adIndex = currentAd - 1;
        if (adIndex < 0) {
            adIndex = 0
        }

        // skipOffset is in seconds; an offset of 5 posts the button 5000 ms after the pause
        // request. resumeContent removes this runnable, so it cannot show the button over content.
        skipButtonRunnable = Runnable {
            if(skipableAds[adIndex].isSkippable){
                skipButton.visibility = View.VISIBLE
            }
        }
        skipButtonRunnable?.let {
            mainHandler.postDelayed(it, skipableAds[adIndex].skipOffset * 1000L)
        }
    }

    private fun createAdTimer(): CountDownTimer {
        // Runs for 60 s and ticks every 250 ms. The first tick cancels it whenever an ads manager
        // is held, including one kept from an earlier request.
        return object : CountDownTimer(60000, 250) {
            override fun onTick(millisUntilFinished: Long) {
                if (adsManager != null) {
                    cancel()
                }
            }

            override fun onFinish() {
                // Only flags a discard when no manager arrived in 60 s and timerEnabled is set.
                if (adsManager == null && timerEnabled) {
                    discardPending = true
                }
            }
        }
    }

    private fun getLastPosition(mediaInfo: JSONObject?):Long{
        var lastPosition:Long = 0
        mediaInfo?.let {
            if( mediaInfo.length() != 0 ){
                // The saved position is in whole seconds and is scaled to milliseconds, so 95
                // becomes 95000. A null or empty object gives 0. A non-empty object without the
                // key makes get throw.
                lastPosition = mediaInfo.get("last_timeline_position").toString().toLong() * 1000
            }
        }
        return lastPosition

    }

    private fun initAdsLoader() {
        imaSdkFactory = ImaSdkFactory.getInstance()
        val sdkSettings = imaSdkFactory!!.createImaSdkSettings()
        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adPlayer.getAdUiContainer(),
            adPlayer.getVideoAdPlayer())
        // The loader reports back through onAdsManagerLoaded and onAdError on this object.
        adsLoader = imaSdkFactory!!.createAdsLoader(context, sdkSettings, adDisplayContainer).also {
            it.addAdsLoadedListener(this)
            it.addAdErrorListener(this)
        }
    }

    private fun buildMilestones(){

        // Needs a known duration, which is why it runs only from STATE_READY. Each entry pairs a
        // position in milliseconds with a break size. A 40-minute video (2,400,000 ms) gets
        // entries at 0, 1,200,000 and 2,100,000.
        if (player.duration <= 3600000) {
            // Short video duration is 1 hour or less
            adsMilestones.add(AdMilestone(0L, 2))
            adsMilestones.add(AdMilestone(player.duration / 2, 2))
            // Under ten minutes, five minutes before the end is not after the midpoint: no last break.
            if (player.duration - 300000 > player.duration / 2) adsMilestones.add(AdMilestone(player.duration - 300000, 2))
            Log.d("asdf", "adsMilestones size: " +  adsMilestones.size )
        } else {
            // Long video duration is more than 1 hour
            adsMilestones.add(AdMilestone(0L, 2))
            adsMilestones.add(AdMilestone(player.duration / 4, 1))
            adsMilestones.add(AdMilestone(player.duration / 2, 2))
            adsMilestones.add(AdMilestone(player.duration * 3 / 4, 1))
            adsMilestones.add(AdMilestone(player.duration - 300000, 2))
        }
    }

    private fun requestNextAd() {
        // Set before anything else so that content callbacks fired by the pause treat playback as
        // an ad.
        adPlaying = true
        cancelMilestoneCheck()
        // Out of tag URLs: the break ends and content resumes, which runs checkMilestones again.
        if (currentAd >= adTagUrls.size) {
            currentAd = 0
            resumeContent()
            return
        }
        Log.d("asdf", "currentAdPlaying = ${currentAd}")

        // Each request is tagged with the index of the URL it was sent for.
        val requestContext:HashMap<String, String> = HashMap<String, String>().also { it["id"] = "request${currentAd}" }
        val adsRequest = imaSdkFactory!!.createAdsRequest()
        adsRequest.adTagUrl = adTagUrls[currentAd]
        Log.d("asdf", "request ad = ${adTagUrls[currentAd]}")
        adsRequest.userRequestContext = requestContext
        adsRequest.setContentProgressProvider(adPlayer.getContentProgressProvider())
        adLoadTimer = createAdTimer()
        // The index moves on right after the request, before any answer, so a failure in onAdError
        // moves on to the next URL.
        adsLoader!!.requestAds(adsRequest)
        currentAd ++
        adLoadTimer!!.start()
    }

    private fun resumeContent() {
        adPlaying = false
        skipButtonRunnable?.let {
            mainHandler.removeCallbacks(it)
        }

        adPlayer.getAdPlayerView().visibility = View.GONE
        adPlayer.stopAd()

        // Ends the IMA break so that the manager does not continue it behind content.
        adsManager?.discardAdBreak()
        adPlayer.notifyContentResumed()
        checkMilestones()
        // The next ad of the break, requested by checkMilestones(), keeps content hidden and paused.
        if (adPlaying) return
        playerView.visibility = View.VISIBLE
        player.playWhenReady = true
        // Reached with count equal to limit only after a full break or when none is pending, so
        // the rating card follows the end of a break.
        if(adBreakCount >= adBreakLimit){
            showRating()
        }
    }

    private fun showRating(){
        val ratingLayout = rootLayout.findViewById<LinearLayout>(R.id.ll_rating_container);
        // Only shown from the hidden state, so repeat calls during the 20-second window add no
        // further hide timers.
        if( ratingLayout.visibility == View.INVISIBLE){
            ratingLayout.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                ratingLayout.visibility = View.INVISIBLE
            }, 20000)
        }
    }

    private fun releasePlayerView(){
        // Used by onStop; the player instance is kept for onStart.
        adPlayer.stopPlayback(true)
        player.stop()
        playerView.player = null
    }

    private fun cancelMilestoneCheck() {
        // The !! requires loadMedia to have set milestoneRunnable; any earlier call throws.
        milestoneHandler.removeCallbacks(milestoneRunnable!!)
    }

    private fun sendTracking(trackingId: String, time: Long){
        // t is in whole seconds; Dart receives the raw query string under the method name
        // trackingVideo.
        val query = "tracking_id=${trackingId}&t=${time}"
        channel.invokeMethod("trackingVideo", query)
    }

    override fun getView() : View {
        return rootLayout
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (disposed) return
        pausePlayback()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (disposed) return
        // Undoes releasePlayerView() of onStop(): the view gets the player back and it loads again.
        playerView.player = player
        player.prepare()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (disposed) return
        releasePlayerView()
    }

    fun loadMedia(mediaUrl:String? , adsTagUrl: List<String>, adsSkipable: List<SkippableAd>, subtitles: List<Map<String, Any>>, mediaInfo: JSONObject?, hideController: Boolean) {
        // A null URL leaves the controller untouched, with no loader and no milestone runnable.
        mediaUrl?.let {
            this.controllerHidden = hideController
            adTagUrls = adsTagUrl
            // The runtime list has to be an ArrayList, or this cast throws.
            skipableAds = adsSkipable as java.util.ArrayList<SkippableAd>
            this.mediaInfo = mediaInfo
            val uri = Uri.parse(mediaUrl)
            playerView.player = player
            var subtitleTracks = ArrayList<MediaItem.SubtitleConfiguration>()
            for(subtitle: Map<String, Any> in subtitles){

                // Each entry needs a String file and a language map holding native_name. Every
                // track is loaded as WebVTT and flagged as default.
                val subtitleUri = Uri.parse(subtitle["file"] as String)
                val subtitleBuilder = MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                    .setMimeType("text/vtt")
                val label = JSONObject((subtitle["language"] as Map<String, Any>)).get("native_name") as String
                val subtitleTrack = subtitleBuilder.setLabel(label)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
                subtitleTracks.add(subtitleTrack)
            }
            val contentItem: MediaItem = MediaItem.Builder()
                .setUri(uri)
                .setSubtitleConfigurations(ImmutableList.copyOf(subtitleTracks))
                .build()
            player.setMediaItem(contentItem)
            player.prepare()
            // Registered after prepare; the state changes that follow reach
            // onPlaybackStateChanged.
            player.addListener(this)

            initAdsLoader()

            this.mediaUrl = mediaUrl;
            playerState = PlayerState.PREPARED

            milestoneRunnable = Runnable { checkMilestones() }

            if (hideController) {
                playerView.useController = false
            }

            // With no ad URLs, content starts at once. checkMilestones finds no break and keeps
            // polling every second, and STATE_READY never builds milestones.
            if( adTagUrls.isEmpty() ){
                resumeContent();
            }
        }
    }

    fun pausePlayback(){
        adPlayer.pause()
        player.pause()
    }

    protected fun destroyAdsManager() {
        // Resets the shared ad state whether or not a manager exists, so it can be called at any
        // time.
        adPlaying = false
        adState = null
        if (adsManager != null) {
            adsManager!!.destroy()
            adsManager = null
        }
        discardPending = false
    }

    override fun onAdError(adError: AdErrorEvent) {
        Log.d("asdf ad error", adError.error.message)
        // A failed request still counts toward the break, and the next URL is requested at once,
        // without the limit check in checkMilestones.
        adBreakCount ++
        requestNextAd()
    }


    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        // Only one manager is kept; the previous one is destroyed before it is replaced.
        adsManager?.destroy()
        adsManager = adsManagerLoadedEvent.adsManager
        adsManager!!.addAdEventListener { adEvent ->
            when (adEvent.type) {
                AdEvent.AdEventType.STARTED -> {
                    adPlaying = true
                }

                AdEvent.AdEventType.LOADED -> {
                    // This is the first time an ad starts to load.
                    // Check if discardAdBreak() has been called and, if so,
                    // call discardAdBreak() again to discard the current ad break.
                    if (adsManager != null) {
                        if (discardPending) {
                            adsManager!!.discardAdBreak()
                        } else {
                            adsManager!!.start()
                        }
                    }
                }

                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                    // Each ad that actually pauses content counts one toward adBreakLimit;
                    // checkMilestones uses this count to decide whether to chain another request.
                    adBreakCount ++
                    player.pause()
                    pauseContent()
                    startSkipTimer()

                }

                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    // Only acted on once the ad view's player has reached its duration. Earlier
                    // resume requests are ignored, and the skip button or onAdBreakEnded returns
                    // to content instead.
                    if (adPlayer.getAdPlayerView().player!!.currentPosition >= adPlayer.getAdPlayerView().player!!.duration) {
                        skipButton.visibility = View.INVISIBLE
                        resumeContent()
                    }
                }

                AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                    Log.d("asdf", "Ad Fetch Error. Resuming content.")
                }

                else -> {}
            }
        }
        val imaSdkFactory = ImaSdkFactory.getInstance()
        val adsRenderingSettings = imaSdkFactory.createAdsRenderingSettings()

        // Set the timeout for the requested video ad to 60 seconds (60000 milliseconds).
        adsRenderingSettings.loadVideoTimeout = 60000
        // Handlers are attached before init, so the LOADED event that decides between start and
        // discard is not missed.
        adsManager!!.init(adsRenderingSettings)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // Nothing happens until playback has started once and created the tracking loop. A seek
        // during content reports the new position and stops the loop.
        trackingRunnable?.let {
            if (mediaInfo != null && !adPlaying) {
                sendTracking(mediaInfo!!.get("id").toString(), (player.currentPosition / 1000))
            }
            trackingHandler.removeCallbacks(it)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        if( adPlaying )
            return

        // During ads this is skipped, so pausing for an ad neither reports progress nor stops a
        // break.
        if(!isPlaying){
            cancelMilestoneCheck()
            // Equal counts mean a break has just finished or none is running, so the rating card
            // may show on pause.
            if(adBreakCount == adBreakLimit){
                showRating();
            }
            trackingRunnable?.let {
                mediaInfo?.let{
                    sendTracking(it.get("id").toString(), (player.currentPosition / 1000))
                }
                trackingHandler.removeCallbacks(it)
            }
        } else {
            // Also restarts the one-second milestone poll that was cancelled on pause.
            checkMilestones()
            // While content plays, the position in whole seconds is reported every 30 s. The
            // runnable reposts itself; the one of an earlier start is dropped first.
            trackingRunnable?.let { trackingHandler.removeCallbacks(it) }
            trackingRunnable = Runnable {
                mediaInfo?.let{
                    sendTracking(it.get("id").toString(), (player.currentPosition / 1000))
                }
                trackingHandler.postDelayed( trackingRunnable!!, 1000 * 30)
            }
            trackingHandler.postDelayed( trackingRunnable!!, 1000 * 30)
        }
    }

    private fun checkMilestones() {
        milestoneHandler.apply {
            if(adsMilestones.size > 0){
                // A new break starts only when none is in progress. Its size becomes the limit and
                // the count goes back to 0; for example, a two-ad milestone gives limit 2, count
                // 0.
                if(player.currentPosition >= adsMilestones[0].startingTime.toLong() &&  adBreakCount == adBreakLimit){
                    val currentMilestone = findMilestone(player.currentPosition)
                    currentMilestone?.let{
                        adBreakLimit = currentMilestone.adCount
                        adBreakCount = 0
                    }
                }

            }
            // Chains the next ad while the break is short of its size and URLs remain. Example
            // with two URLs and limit 2: ad 0 and ad 1 are requested in turn, and on the third
            // call count 2 equals the limit.
            if(adBreakCount < adBreakLimit && currentAd < adTagUrls.size && !adPlaying){
                requestNextAd()
                removeCallbacks(milestoneRunnable!!)
            } else {
                // Ends any break, including one cut short by running out of URLs, and polls again
                // in a second.
                currentAd = 0
                adBreakCount = adBreakLimit
                removeCallbacks(milestoneRunnable!!)
                postDelayed(milestoneRunnable!!, 1000)
            }

        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                // Lets the ad player follow the content position from here on.
                adPlayer.setContentProgressProvider(player)
                // Milestones are built only once, before the first ad plays, and only when ads
                // were supplied.
                if (adsMilestones.isEmpty() && !adTagUrls.isEmpty() && !adFirstPlayed){
                    buildMilestones()
                    checkMilestones()
                }

            }
            Player.STATE_BUFFERING,
            Player.STATE_ENDED -> cancelMilestoneCheck()
        }
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        if (initialSeek){
            // Seeks once to the saved position from mediaInfo, or to 0 without one.
            player.seekTo(getLastPosition(mediaInfo))
            initialSeek = false
        }
        if(adTagUrls.isEmpty()){
            showRating();
        }
    }

    /**
     * Callback from the ad player when its break ends; it goes through the same path as the skip
     * button.
     */
    override fun onAdBreakEnded() {
        skipButton.visibility = View.INVISIBLE
        resumeContent()
    }

    override fun onBufferStart() {
        if (adState === AdPlayerEvent.Type.CONTENT_RESUME_REQUESTED) return  // ignore buffering after content completes

        // Ad buffering marks an ad as playing even before the IMA STARTED event.
        adPlaying = true
        if (adState === AdPlayerEvent.Type.AD_BUFFER_START) return  // ignore repeat buffer events
        adState = AdPlayerEvent.Type.AD_BUFFER_START
        val adPosition = adPlayer.getAdPosition()
        Log.d("asdf", "AD onBufferStart adPosition = $adPosition")
        adEventBus.post(AdPlayerEvent.BufferStart(adPosition))
    }

    override fun onBufferEnd() {
        if (adState === AdPlayerEvent.Type.CONTENT_RESUME_REQUESTED) return  // ignore buffering after content completes

        adPlaying = true
        if (adState === AdPlayerEvent.Type.AD_BUFFER_END) return  // ignore repeat buffer events
        adState = AdPlayerEvent.Type.AD_BUFFER_END
        val adPosition = adPlayer.getAdPosition()
        adEventBus.post(AdPlayerEvent.BufferEnd(adPosition))
    }

    override fun onAdFirstPlay() {
        adFirstPlayed = true
        adEventBus.post(AdPlayerEvent(AdPlayerEvent.Type.AD_FIRST_PLAY))
    }

    override fun dispose() {
        // Flagged first so that lifecycle callbacks arriving later do nothing. The loader and
        // manager go next, then the posted runnables, and the players last.
        disposed = true
        releaseAdsLoader()
        destroyAdsManager()
        milestoneRunnable?.let {
            milestoneHandler.removeCallbacks(it)
        }
        trackingRunnable?.let { trackingHandler.removeCallbacks(it) }
        releasePlayer()
    }

    public fun setRatingInfo(qualifier:String, genres:String){
        val text_rated =  rootLayout.findViewById<TextView>(R.id.txt_rated);
        val txt_category =  rootLayout.findViewById<TextView>(R.id.txt_category);
        // An empty qualifier leaves both texts as they were, genres included.
        if(qualifier.length > 0){
            text_rated.text = qualifier
            txt_category.text = genres
        }
    }

}
