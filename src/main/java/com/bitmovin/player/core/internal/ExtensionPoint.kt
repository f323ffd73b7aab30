package com.bitmovin.player.core.internal

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.base.internal.plugin.Plugin
import com.bitmovin.player.core.event.EventEmitter
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.wiring.PlayerImpl
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlin.reflect.safeCast

/**
 * The plugins of one player or source, and the emitter of its events.
 */
internal class ExtensionPoint<out E : EventEmitter<*>>(val eventEmitter: E) {
    private val plugins = CopyOnWriteArrayList<Plugin>()

    fun addPlugin(plugin: Plugin) {
        plugins.add(plugin)
    }

    /** The first plugin added of class [pluginClass], or null. */
    fun <T : Plugin> getPlugin(pluginClass: KClass<T>): T? = plugins.firstNotNullOfOrNull { pluginClass.safeCast(it) }
}

private val playerExtensionPoints = WeakHashMap<Player, ExtensionPoint<PlayerEventEmitter>>()
private val sourceExtensionPoints = WeakHashMap<Source, ExtensionPoint<SourceEventEmitter>>()

/** The extension point of [player], made on first use; it lives as long as the player. */
internal fun getExtensionPoint(player: Player): ExtensionPoint<PlayerEventEmitter> = synchronized(playerExtensionPoints) {
    playerExtensionPoints.getOrPut(player) { ExtensionPoint((player as PlayerImpl).eventEmitter) }
}

/**
 * The extension point of [source], made on first use; it lives as long as the source. A source that
 * no player loaded has an emitter of its own.
 */
internal fun getExtensionPoint(source: Source): ExtensionPoint<SourceEventEmitter> = synchronized(sourceExtensionPoints) {
    sourceExtensionPoints.getOrPut(source) { ExtensionPoint((source as? InternalSource)?.eventEmitter ?: SourceEventEmitter(Handler(Looper.getMainLooper()))) }
}
