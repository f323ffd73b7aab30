package com.bitmovin.player.core.cast

import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.event.PrivateCastListener
import com.bitmovin.player.event.PrivateCastEvent
import kotlin.reflect.KClass

/**
 * The messages of the current cast session: each listener hears those of the class it was added
 * for until it is removed (by the same reference); [setAudio] and [setSubtitle] ask the receiver to
 * play a track of its own (null: no subtitle).
 */
internal interface CastMessagingService : Disposable {
    fun <T : PrivateCastEvent> subscribe(eventClass: KClass<T>, listener: (T) -> Unit)

    fun <T : PrivateCastEvent> unsubscribe(listener: (T) -> Unit)

    fun <T : PrivateCastEvent> addListener(eventClass: KClass<T>, listener: (T) -> Unit) = subscribe(eventClass, listener)

    fun <T : PrivateCastEvent> removeListener(listener: (T) -> Unit) = unsubscribe(listener)

    // A listener object is kept through its bound onEvent, which equals any later reference to it.
    fun <T : PrivateCastEvent> subscribe(eventClass: Class<T>, listener: PrivateCastListener<T>) =
        subscribe(eventClass.kotlin, listener::onEvent)

    fun <T : PrivateCastEvent> unsubscribe(listener: PrivateCastListener<T>) = unsubscribe<T>(listener::onEvent)

    fun <T : PrivateCastEvent> addListener(eventClass: Class<T>, listener: PrivateCastListener<T>) = subscribe(eventClass, listener)

    fun <T : PrivateCastEvent> removeListener(listener: PrivateCastListener<T>) = unsubscribe(listener)

    fun setAudio(trackId: String?)

    fun setSubtitle(trackId: String?)
}
