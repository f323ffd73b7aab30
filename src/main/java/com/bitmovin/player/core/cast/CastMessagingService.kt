package com.bitmovin.player.core.cast

import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.event.PrivateCastEvent
import kotlin.reflect.KClass

/**
 * The messages of the current cast session: each listener hears those of the class it was added
 * for until it is removed (by the same reference).
 */
internal interface CastMessagingService : Disposable {
    fun <T : PrivateCastEvent> subscribe(eventClass: KClass<T>, listener: (T) -> Unit)

    fun <T : PrivateCastEvent> unsubscribe(listener: (T) -> Unit)

    fun <T : PrivateCastEvent> addListener(eventClass: KClass<T>, listener: (T) -> Unit) = subscribe(eventClass, listener)

    fun <T : PrivateCastEvent> removeListener(listener: (T) -> Unit) = unsubscribe(listener)
}
