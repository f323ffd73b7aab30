package com.bitmovin.player.core.source

import com.bitmovin.player.api.SeekMode
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.base.internal.Disposable

/** The controls of the playback that is running. */
internal interface PlaybackControls : Disposable {
    val isLive: Boolean

    /** The speed the user set. */
    var playbackSpeed: Float

    /** A rate that overrides [playbackSpeed] until it is set back to 0. */
    fun setPlaybackRate(speed: Float)

    /** Moves playback to [time] seconds from the live edge (not positive). */
    fun timeShift(time: Double)

    /** Frames dropped since the controls were made. */
    fun getDroppedFrames(): Int

    fun setSeekMode(mode: SeekMode?)

    /** Plays again from the start of the playlist's first or last source. */
    fun replay()

    fun play()

    fun pause()

    /** Seeks to [time] seconds within [source]. */
    fun seekToSource(source: Source, time: Double)

    /** Seeks to [time] seconds within the current source. */
    fun seek(time: Double)

    fun seekInCurrentSource(time: Double, accurate: Boolean)

    /** Like [timeShift]; [completeBufferInAdvance] waits for the buffer at the target first. */
    fun timeShiftTo(targetTime: Double, completeBufferInAdvance: Boolean)
}
