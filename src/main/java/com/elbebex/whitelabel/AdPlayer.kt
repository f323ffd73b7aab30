package com.elbebex.whitelabel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * Plays the ads: its own ExoPlayer in its own PlayerView (GONE until the controller shows it), and
 * the VideoAdPlayer through which the ad SDK loads, plays and stops ads and follows their progress.
 *
 * An ad break is open from loadAd until the controller calls notifyContentResumed(). When the ad
 * ends or fails, the SDK is told first (its CONTENT_RESUME_REQUESTED may already resume content);
 * if the break is still open after that, onAdBreakEnded() tells the controller to resume.
 *
 * An ad that stays buffering for [bufferTimeoutSeconds] is given up as failed (0 or less: never).
 */
@OptIn(markerClass = [UnstableApi::class])
class AdPlayer(context: Context, private val bufferTimeoutSeconds: Int) {

    interface AdPlayerCallback {
        fun onAdBreakEnded()
        fun onBufferStart()
        fun onBufferEnd()
        fun onAdFirstPlay()
    }

    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    private val playerView: PlayerView = PlayerView(context)
    private val handler = Handler(Looper.getMainLooper())
    private val adCallbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var callback: AdPlayerCallback? = null
    private var contentPlayer: Player? = null
    private var currentAd: AdMediaInfo? = null
    private var adPlayed = false
    private var adBreakOpen = false
    private var buffering = false
    private val bufferTimeout = Runnable { giveUpStalledAd() }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val ad = currentAd ?: return
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    if (buffering) return
                    buffering = true
                    if (bufferTimeoutSeconds > 0) {
                        handler.postDelayed(bufferTimeout, bufferTimeoutSeconds * 1000L)
                    }
                    adCallbacks.toList().forEach { it.onBuffering(ad) }
                    callback?.onBufferStart()
                }
                Player.STATE_READY -> bufferingDone()
                Player.STATE_ENDED -> {
                    bufferingDone()
                    adCallbacks.toList().forEach { it.onEnded(ad) }
                    endAdBreak()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            val ad = currentAd ?: return
            Log.w(TAG, "ad playback failed: ${ad.url}", error)
            adFailed(ad)
        }
    }

    private val videoAdPlayer = object : VideoAdPlayer {
        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks.add(callback)
        }

        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
            adCallbacks.remove(callback)
        }

        override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo?) {
            stopAd()
            currentAd = adMediaInfo
            adPlayed = false
            adBreakOpen = true
            player.setMediaItem(MediaItem.fromUri(adMediaInfo.url))
            player.prepare()
        }

        override fun playAd(adMediaInfo: AdMediaInfo) {
            if (adMediaInfo !== currentAd) return
            player.play()
            if (!adPlayed) {
                adPlayed = true
                adCallbacks.toList().forEach { it.onPlay(adMediaInfo) }
                callback?.onAdFirstPlay()
            }
        }

        override fun pauseAd(adMediaInfo: AdMediaInfo) {
            if (adMediaInfo === currentAd) player.pause()
        }

        override fun stopAd(adMediaInfo: AdMediaInfo) {
            if (adMediaInfo === currentAd) stopAd()
        }

        override fun getAdProgress(): VideoProgressUpdate {
            val duration = player.duration
            if (currentAd == null || duration == C.TIME_UNSET || duration <= 0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }
            return VideoProgressUpdate(player.currentPosition, duration)
        }
    }

    private val contentProgressProvider = ContentProgressProvider {
        val content = contentPlayer
        if (content == null || content.duration == C.TIME_UNSET) {
            VideoProgressUpdate.VIDEO_TIME_NOT_READY
        } else {
            VideoProgressUpdate(content.currentPosition, content.duration)
        }
    }

    init {
        playerView.player = player
        playerView.useController = false
        playerView.visibility = View.GONE
        player.addListener(playerListener)
    }

    fun setCallback(callback: AdPlayerCallback) {
        this.callback = callback
    }

    fun getAdPlayerView(): PlayerView = playerView

    /** The view the ad SDK may draw its ad UI over: the ad's own PlayerView. */
    fun getAdUiContainer(): ViewGroup = playerView

    fun getVideoAdPlayer(): VideoAdPlayer = videoAdPlayer

    fun getContentProgressProvider(): ContentProgressProvider = contentProgressProvider

    /** The content player whose position and duration the ContentProgressProvider reports. */
    fun setContentProgressProvider(player: Player) {
        contentPlayer = player
    }

    fun getAdPosition(): Long = player.currentPosition

    fun pause() {
        player.pause()
    }

    /** Stops the ad that plays; the player reports nothing more about it. */
    fun stopAd() {
        handler.removeCallbacks(bufferTimeout)
        buffering = false
        currentAd = null
        player.stop()
    }

    /** Stops the ad; with reset, its media is dropped as well. */
    fun stopPlayback(reset: Boolean) {
        stopAd()
        if (reset) player.clearMediaItems()
    }

    /** The controller has resumed content: the ad break is over. */
    fun notifyContentResumed() {
        adBreakOpen = false
    }

    fun release() {
        stopAd()
        player.removeListener(playerListener)
        player.release()
    }

    /** Takes the view out of its parent and drops every callback. */
    fun destroy() {
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        adCallbacks.clear()
        callback = null
        contentPlayer = null
    }

    private fun bufferingDone() {
        if (!buffering) return
        buffering = false
        handler.removeCallbacks(bufferTimeout)
        callback?.onBufferEnd()
    }

    private fun giveUpStalledAd() {
        val ad = currentAd ?: return
        Log.w(TAG, "ad still buffering after $bufferTimeoutSeconds s, giving it up: ${ad.url}")
        adFailed(ad)
    }

    private fun adFailed(ad: AdMediaInfo) {
        stopAd()
        adCallbacks.toList().forEach { it.onError(ad) }
        endAdBreak()
    }

    private fun endAdBreak() {
        if (!adBreakOpen) return
        adBreakOpen = false
        callback?.onAdBreakEnded()
    }

    private companion object {
        const val TAG = "AdPlayer"
    }
}
