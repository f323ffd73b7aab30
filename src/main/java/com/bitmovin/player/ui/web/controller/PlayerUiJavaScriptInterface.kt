/*
 * Bridges a WebView-hosted player UI to the native player, its UI and its cast control: every
 * @JavascriptInterface method can be called from the page's JavaScript. Getters return primitives
 * or JSON strings produced by JsonConverter.webUi, and the VR setters take JSON and decode it with
 * the same converter. UI lifecycle callbacks are passed on unchanged to the wrapped
 * PlayerUiListener. Only play, pause, seek and timeShift are launched on the coroutine scope
 * created at construction; every other call runs directly on the thread that invoked it. Once
 * dispose cancels that scope, those four calls no longer take effect, while the rest keep working.
 */
package com.bitmovin.player.ui.web.controller

import android.content.ContentResolver
import android.net.Uri
import android.webkit.JavascriptInterface
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.casting.RemoteControlApi
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.ui.UserInterfaceApi
import com.bitmovin.player.api.vr.orientation.Vector3
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.internal.JsonConverter
import com.bitmovin.player.core.internal.ThumbnailHelper
import util.nullableToRaw
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Implements PlayerUiListener itself so the web UI can reach the three listener callbacks through
 * the same injected object; each one just delegates to playerUiListener.
 */
internal class PlayerUiJavaScriptInterface(
    private val player: Player,
    private val userInterface: UserInterfaceApi,
    private val playerUiListener: PlayerUiListener,
    private val cast: RemoteControlApi,
    scopeProvider: ScopeProvider
) : PlayerUiListener, Disposable {

    /**
     * Owned by this instance and cancelled only in dispose; it is used by play, pause, seek and
     * timeShift and by nothing else.
     */
    private val mainScope = scopeProvider.createMainScope()

    @JavascriptInterface
    override fun onUnsupportedUiVersionDetected() {
        playerUiListener.onUnsupportedUiVersionDetected()
    }

    @JavascriptInterface
    override fun setUiSizes(uiOffsetTop: Double, uiOffsetBottom: Double) {
        playerUiListener.setUiSizes(uiOffsetTop, uiOffsetBottom)
    }

    @JavascriptInterface
    override fun uiReady() {
        playerUiListener.uiReady()
    }

    /**
     * Play is launched rather than called, so it returns to JavaScript at once and player.play()
     * runs later on the scope's dispatcher; any state read straight after this call may not
     * reflect it yet.
     */
    @JavascriptInterface
    fun play() {
        mainScope.launch {
            player.play()
        }
    }

    @JavascriptInterface
    fun pause() {
        mainScope.launch {
            player.pause()
        }
    }

    /**
     * Unlike play and pause, mute and unmute call the player synchronously on the invoking thread
     * without going through mainScope.
     */
    @JavascriptInterface
    fun mute() = player.mute()

    @JavascriptInterface
    fun unmute() = player.unmute()

    /**
     * The time is forwarded as given with no clamping here; like play, the seek happens after this
     * method has returned.
     */
    @JavascriptInterface
    fun seek(time: Double) {
        mainScope.launch {
            player.seek(time)
        }
    }

    @JavascriptInterface
    fun timeShift(offset: Double) {
        mainScope.launch {
            player.timeShift(offset)
        }
    }

    /**
     * Assigned directly without validation or scope dispatch, so any Float the page sends,
     * including 0 or negative, goes straight to the player.
     */
    @JavascriptInterface
    fun setPlaybackSpeed(playbackSpeed: Float) {
        player.playbackSpeed = playbackSpeed
    }

    @JavascriptInterface
    fun setVolume(volume: Int) {
        player.volume = volume
    }

    @JavascriptInterface
    fun getPlaybackSpeed(): Float {
        return player.playbackSpeed
    }

    /**
     * A null subtitleId is passed through unchanged to player.setSubtitle.
     */
    @JavascriptInterface
    fun setSubtitle(subtitleId: String?) = player.setSubtitle(subtitleId)

    @JavascriptInterface
    fun setAudio(trackId: String) = player.setAudio(trackId)

    @JavascriptInterface
    fun setAudioQuality(qualityId: String) = player.setAudioQuality(qualityId)

    @JavascriptInterface
    fun setVideoQuality(qualityId: String) = player.setVideoQuality(qualityId)

    @JavascriptInterface
    fun getCurrentTime(): Double = player.currentTime

    /**
     * The declared return type is a non-null Double, so the player's duration is converted via
     * nullableToRaw, with 0.0 supplied as its argument.
     */
    @JavascriptInterface
    fun getDuration(): Double = player.duration.nullableToRaw(0.0)

    @JavascriptInterface
    fun getVolume(): Int = player.volume

    @JavascriptInterface
    fun getDroppedVideoFrames(): Int = player.droppedVideoFrames

    @JavascriptInterface
    fun isPlaying(): Boolean = player.isPlaying

    @JavascriptInterface
    fun isPaused(): Boolean = player.isPaused

    @JavascriptInterface
    fun isStalled(): Boolean = player.isStalled

    @JavascriptInterface
    fun isLive(): Boolean = player.isLive

    @JavascriptInterface
    fun getTimeShift(): Double = player.timeShift

    @JavascriptInterface
    fun getMaxTimeShift(): Double = player.maxTimeShift

    @JavascriptInterface
    fun isMuted(): Boolean = player.isMuted

    /**
     * The serializer is built for a nullable type, so when no audio track is selected the page
     * receives the JSON text null rather than an exception.
     */
    @JavascriptInterface
    fun getAudio(): String = JsonConverter.webUi.encodeToString<AudioTrack?>(
        player.audio
    )

    /**
     * With no source loaded, player.source is null and orEmpty turns the result into an empty
     * list, which encodes as [].
     */
    @JavascriptInterface
    fun getAvailableAudio(): String = JsonConverter.webUi.encodeToString<List<AudioTrack>>(
        player.source?.availableAudioTracks.orEmpty()
    )

    @JavascriptInterface
    fun getSubtitle(): String = JsonConverter.webUi.encodeToString<SubtitleTrack?>(
        player.subtitle
    )

    @JavascriptInterface
    fun getAvailableSubtitles(): String = JsonConverter.webUi.encodeToString<List<SubtitleTrack>>(
        player.availableSubtitles
    )

    @JavascriptInterface
    fun getVideoQuality(): String = JsonConverter.webUi.encodeToString<VideoQuality?>(
        player.videoQuality
    )

    @JavascriptInterface
    fun getAudioQuality(): String = JsonConverter.webUi.encodeToString<AudioQuality?>(
        player.audioQuality
    )

    /**
     * Reports only the forward buffer for audio, read from the level of the returned buffer level
     * object.
     */
    @JavascriptInterface
    fun getAudioBufferLength(): Double =
        player.buffer.getLevel(BufferType.ForwardDuration, MediaType.Audio).level

    @JavascriptInterface
    fun getVideoBufferLength(): Double =
        player.buffer.getLevel(BufferType.ForwardDuration, MediaType.Video).level

    @JavascriptInterface
    fun getAvailableVideoQualities(): String = JsonConverter.webUi.encodeToString<List<VideoQuality>>(
        player.availableVideoQualities
    )

    @JavascriptInterface
    fun getAvailableAudioQualities(): String = JsonConverter.webUi.encodeToString<List<AudioQuality>>(
        player.availableAudioQualities
    )

    /**
     * The playback data is serialized with the VideoQuality type, so the page receives it in the
     * same shape as getVideoQuality.
     */
    @JavascriptInterface
    fun getPlaybackVideoData(): String = JsonConverter.webUi.encodeToString<VideoQuality?>(
        player.playbackVideoData
    )

    @JavascriptInterface
    fun getPlaybackAudioData(): String = JsonConverter.webUi.encodeToString<AudioQuality?>(
        player.playbackAudioData
    )

    @JavascriptInterface
    fun getViewingDirection(): String = JsonConverter.webUi.encodeToString<ViewingDirection?>(
        player.vr.viewingDirection
    )

    /**
     * Returns a Kotlin null instead of JSON unless the current source is Loaded, so a missing,
     * loading or unloaded source all look the same to the page.
     */
    @JavascriptInterface
    fun getSource(): String? {
        // The source is read again on the next line, so config is taken from whatever
        // player.source is at that moment.
        val config = if (player.source?.loadingState == LoadingState.Loaded) {
            player.source?.config
        } else return null

        return JsonConverter.webUi.encodeToString<SourceConfig?>(
            config
        )
    }

    /**
     * A null thumbnail skips the escape branch and encodes as the JSON text null.
     */
    @JavascriptInterface
    fun getThumbnail(time: Double): String {
        var thumbnail = player.getThumbnail(time)

        // escape line breaks in file URIs
        if (thumbnail?.uri?.scheme == ContentResolver.SCHEME_FILE) {
            val thumbnailUri =
                Uri.parse(thumbnail.uri.toString().replace("\n", "%0A"))

            // The check above proves thumbnail is non-null here, and it is replaced with a
            // thumbnail from ThumbnailHelper that carries the escaped URI.
            thumbnail = ThumbnailHelper.generateThumbnailWithNewUri(thumbnail, thumbnailUri)
        }

        return JsonConverter.webUi.encodeToString<Thumbnail?>(thumbnail)
    }

    @JavascriptInterface
    fun getConfig(): String = JsonConverter.webUi.encodeToString<PlayerConfig>(
        player.config
    )

    /**
     * A null argument becomes the zero vector, so the view is moved by nothing; malformed JSON
     * makes decodeFromString throw back into the bridge call.
     */
    @JavascriptInterface
    fun moveViewingDirection(deltaAngles: String?) {
        player.vr.moveViewingDirection(
            deltaAngles?.let {
                JsonConverter.webUi.decodeFromString<Vector3>(it)
            } ?: Vector3(0.0, 0.0, 0.0)
        )
    }

    /**
     * Both a null argument and the JSON text null set the viewing direction to null.
     */
    @JavascriptInterface
    fun setViewingDirection(viewingDirection: String?) {
        player.vr.viewingDirection =
            viewingDirection?.let {
                JsonConverter.webUi.decodeFromString<ViewingDirection?>(it)
            }
    }

    @JavascriptInterface
    fun setStereo(isStereo: Boolean) {
        player.vr.isStereo = isStereo
    }

    @JavascriptInterface
    fun enableGyroscope() {
        player.vr.isGyroscopeEnabled = true
    }

    @JavascriptInterface
    fun disableGyroscope() {
        player.vr.isGyroscopeEnabled = false
    }

    /**
     * The value is forwarded unchanged; the parameter name gives it in seconds, and the threshold
     * below is given in degrees.
     */
    @JavascriptInterface
    fun setViewingDirectionChangeEventInterval(intervalSec: Double) {
        player.vr.viewingDirectionChangeEventInterval = intervalSec
    }

    @JavascriptInterface
    fun setViewingDirectionChangeThreshold(thresholdDegree: Double) {
        player.vr.viewingDirectionChangeThreshold = thresholdDegree
    }

    @JavascriptInterface
    fun getViewingDirectionChangeEventInterval(): Double = player.vr.viewingDirectionChangeEventInterval

    @JavascriptInterface
    fun getViewingDirectionChangeThreshold(): Double = player.vr.viewingDirectionChangeThreshold

    /**
     * The cast methods delegate synchronously to the RemoteControlApi passed in.
     */
    @JavascriptInterface
    fun isCastAvailable(): Boolean = cast.isCastAvailable

    @JavascriptInterface
    fun castVideo() = cast.castVideo()

    @JavascriptInterface
    fun castStop() = cast.castStop()

    @JavascriptInterface
    fun isCasting(): Boolean = cast.isCasting

    @JavascriptInterface
    fun isGyroscopeEnabled(): Boolean = player.vr.isGyroscopeEnabled

    @JavascriptInterface
    fun getStereo(): Boolean = player.vr.isStereo

    /**
     * The fullscreen and picture-in-picture calls go straight to userInterface on the invoking
     * thread, not through mainScope.
     */
    @JavascriptInterface
    fun enterFullscreen() = userInterface.enterFullscreen()

    @JavascriptInterface
    fun exitFullscreen() = userInterface.exitFullscreen()

    @JavascriptInterface
    fun isFullscreen(): Boolean = userInterface.isFullscreen

    @JavascriptInterface
    fun isPictureInPicture(): Boolean = userInterface.isPictureInPicture

    @JavascriptInterface
    fun isPictureInPictureAvailable(): Boolean = userInterface.isPictureInPictureAvailable

    @JavascriptInterface
    fun enterPictureInPicture() = userInterface.enterPictureInPicture()

    @JavascriptInterface
    fun exitPictureInPicture() = userInterface.exitPictureInPicture()

    /**
     * Cancelling the scope drops any launched play, pause, seek or timeShift that has not run yet,
     * and later calls to those four launch into a cancelled scope, so their blocks do not run.
     */
    override fun dispose() {
        mainScope.cancel()
    }
}
