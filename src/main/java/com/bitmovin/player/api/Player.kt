package com.bitmovin.player.api

import android.content.Context
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.wiring.PlayerComponent

/**
 * The player: loads a source, plays it and emits events to the listeners added with [on].
 */
interface Player {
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

    fun load(sourceConfig: SourceConfig)

    fun play()

    fun pause()

    /** Seeks to [time] seconds. */
    fun seek(time: Double)

    /** Moves live playback to [offset] seconds from the live edge (not positive). */
    fun timeShift(offset: Double)

    fun <E : Event> on(eventClass: Class<E>, eventListener: EventListener<in E>)

    fun <E : Event> off(eventListener: EventListener<in E>)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, playerConfig: PlayerConfig = PlayerConfig()): Player =
            PlayerComponent.createPlayer(context, playerConfig)
    }
}
