/*
 * Drives one ExoPlayer through the ad service's load, play, pause and stop calls, all keyed on the
 * current ad. loadAd sets the current ad, and it is cleared when playback ends, errors or is
 * stopped. Calls that name any other ad, compared by identity, are ignored, so late calls for a
 * finished ad do nothing.
 */
package com.bitmovin.player.core.wiring

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer as AdServicePlayer

/**
 * Plays the ads that the ad service hands it, one at a time, on its own media player ([player],
 * which an ad view shows), and tells the service's callbacks when an ad plays, ends or fails.
 * [onAdStopped] hears an ad stopped before its end (the service stops it when its manager is
 * destroyed).
 */
internal class VideoAdPlayer(context: Context) : AdServicePlayer {
    val player: ExoPlayer = ExoPlayer.Builder(context).build()
    var onAdStopped: (() -> Unit)? = null
    private val callbacks = ArrayList<AdServicePlayer.VideoAdPlayerCallback>()
    private var currentAd: AdMediaInfo? = null
    /**
     * Set on the first playAd after each load so that onPlay fires once per ad; the sequence
     * playAd, pauseAd, playAd gives one onPlay.
     */
    private var played = false

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                val ad = currentAd ?: return
                if (playbackState != Player.STATE_ENDED) return
                // Cleared before notifying, so a callback that loads the next ad from onEnded
                // keeps that new ad.
                currentAd = null
                // Iterates over a copy so callbacks may add or remove callbacks while being
                // notified.
                callbacks.toList().forEach { it.onEnded(ad) }
            }

            override fun onPlayerError(error: PlaybackException) {
                val ad = currentAd ?: return
                currentAd = null
                callbacks.toList().forEach { it.onError(ad) }
            }
        })
    }

    override fun addCallback(callback: AdServicePlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: AdServicePlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo?) {
        currentAd = adMediaInfo
        played = false
        player.setMediaItem(MediaItem.fromUri(adMediaInfo.url))
        player.prepare()
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        if (adMediaInfo !== currentAd) return
        player.play()
        if (played) return
        played = true
        callbacks.toList().forEach { it.onPlay(adMediaInfo) }
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        if (adMediaInfo === currentAd) player.pause()
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        if (adMediaInfo !== currentAd) return
        // Cleared first, so the listener ignores any state change the stop causes. The service's
        // callbacks hear neither an end nor an error; only onAdStopped is told.
        currentAd = null
        player.stop()
        onAdStopped?.invoke()
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val duration = player.duration
        // Times are in milliseconds: a 30 s ad at 12 s reports (12000, 30000). No ad, or an
        // unknown or zero duration, reports not ready.
        if (currentAd == null || duration == C.TIME_UNSET || duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        }
        return VideoProgressUpdate(player.currentPosition, duration)
    }
}
