package com.bitmovin.player.api

import android.content.Context
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.wiring.PlayerComponent
import kotlin.reflect.KClass

/**
 * The player: loads a source, plays it and emits events to the listeners added with [on].
 */
interface Player {
    /** Whether an ad is playing. */
    val isAd: Boolean

    /** The playback position in seconds. */
    val currentTime: Double

    fun load(sourceConfig: SourceConfig)

    fun play()

    fun pause()

    /** Seeks to [time] seconds. */
    fun seek(time: Double)

    fun <E : Event> on(eventClass: Class<E>, eventListener: EventListener<in E>)

    fun <E : Event> off(eventListener: EventListener<in E>)

    /** The active source, or null while none is loaded. */
    val source: Source?

    fun <E : Event> on(eventClass: KClass<E>, eventListener: (E) -> Unit)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, playerConfig: PlayerConfig = PlayerConfig()): Player =
            PlayerComponent.createPlayer(context, playerConfig)
    }
}
