package com.bitmovin.player.api

import android.content.Context
import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.casting.RemoteControlApi
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.core.wiring.PlayerComponent
import kotlin.reflect.KClass

/**
 * The player: loads a source, plays it and emits events to the listeners added with [on].
 */
interface Player : RemoteControlApi {
    /** Whether an ad is playing. */
    val isAd: Boolean

    /** The playback position in seconds. */
    val currentTime: Double

    /** The duration in seconds: infinite for live, -1 while unknown. */
    val duration: Double

    /** Whether the source plays live. */
    val isLive: Boolean

    /** The current time shift in seconds behind the live edge (not positive). */
    val timeShift: Double

    /** The furthest time shift possible in seconds (not positive; 0 when there is none). */
    val maxTimeShift: Double

    /** The low-latency controls of live playback. */
    val lowLatency: LowLatencyApi

    /** Whether playback runs on a cast receiver. */
    override val isCasting: Boolean

    /** The VR playback controls. */
    val vr: VrApi

    fun load(sourceConfig: SourceConfig)

    /** Unloads the source and releases the player's engine: the player plays no more. */
    fun destroy()

    fun play()

    fun pause()

    /** Seeks to [time] seconds. */
    fun seek(time: Double)

    /** Moves live playback to [offset] seconds from the live edge (not positive). */
    fun timeShift(offset: Double)

    /** The subtitle tracks of the active source. */
    val availableSubtitles: List<SubtitleTrack>

    /** The selected subtitle track (null: none). */
    val subtitle: SubtitleTrack?

    /** Selects the subtitle track [trackId] of the active source; null selects none. */
    fun setSubtitle(trackId: String?)

    /** The selected audio track (null: none known). */
    val audio: AudioTrack?

    /** Selects the audio track [trackId] of the active source. */
    fun setAudio(trackId: String)

    /** The qualities of the selected audio track. */
    val availableAudioQualities: List<AudioQuality>

    /** The selected audio quality ("auto" unless one was selected). */
    val audioQuality: AudioQuality?

    /** Selects the audio quality [qualityId], or "auto". */
    fun setAudioQuality(qualityId: String)

    /** The video qualities of the active source. */
    val availableVideoQualities: List<VideoQuality>

    /** The selected video quality ("auto" unless one was selected). */
    val videoQuality: VideoQuality?

    /** Selects the video quality [qualityId], or "auto". */
    fun setVideoQuality(qualityId: String)

    /** The thumbnail of the active source for [time] seconds, or null when it has none. */
    fun getThumbnail(time: Double): Thumbnail?

    fun <E : Event> on(eventClass: Class<E>, eventListener: EventListener<in E>)

    fun <E : Event> off(eventListener: EventListener<in E>)

    /** The active source, or null while none is loaded. */
    val source: Source?

    fun <E : Event> on(eventClass: KClass<E>, eventListener: (E) -> Unit)

    fun <E : Event> off(eventClass: KClass<E>, eventListener: (E) -> Unit)

    fun <E : Event> off(eventListener: (E) -> Unit)

    /** The config the player was created with. */
    val config: PlayerConfig

    /** The player's buffer levels. */
    val buffer: BufferApi

    /** Whether playback runs. */
    val isPlaying: Boolean

    /** Whether playback is paused. */
    val isPaused: Boolean

    /** Whether playback waits for data. */
    val isStalled: Boolean

    /** The volume in percent, kept while muted. */
    var volume: Int

    val isMuted: Boolean

    fun mute()

    fun unmute()

    /** The playback speed (1: normal); 0 and less are ignored. */
    var playbackSpeed: Float

    /** The video frames dropped while the current source plays. */
    val droppedVideoFrames: Int

    /** The video quality selected for playback. */
    val playbackVideoData: VideoQuality?

    /** The audio quality selected for playback. */
    val playbackAudioData: AudioQuality?

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, playerConfig: PlayerConfig = PlayerConfig()): Player =
            PlayerComponent.createPlayer(context, playerConfig)
    }
}
