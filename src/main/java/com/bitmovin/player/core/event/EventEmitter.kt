package com.bitmovin.player.core.event

import android.os.Handler
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * Delivers the events of one family [E] to the listeners added with [on], on the thread of
 * [handler] (the main thread): [emit] posts the event, so its listeners run after the emitting call
 * returns. A listener hears the events that are instances of the class it was added for. [off]
 * finds a listener by equality, so a second reference to the same bound function removes it.
 */
internal open class EventEmitter<E : Event>(private val handler: Handler) {
    private class Subscription(val eventClass: Class<*>, val listener: Any, val deliver: (Any) -> Unit)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    fun emit(event: E) {
        handler.post {
            subscriptions.filter { it.eventClass.isInstance(event) }.forEach { it.deliver(event) }
        }
    }

    fun <T : E> on(eventClass: KClass<T>, listener: (T) -> Unit) {
        subscriptions.add(Subscription(eventClass.java, listener) { listener(eventClass.java.cast(it)) })
    }

    fun <T : E> on(eventClass: Class<T>, listener: EventListener<in T>) {
        subscriptions.add(Subscription(eventClass, listener) { listener.onEvent(eventClass.cast(it)) })
    }

    fun <T : E> off(listener: (T) -> Unit) {
        subscriptions.removeAll { it.listener == listener }
    }

    fun <T : E> off(listener: EventListener<in T>) {
        subscriptions.removeAll { it.listener == listener }
    }

    fun <T : E> off(eventClass: KClass<T>, listener: (T) -> Unit) {
        subscriptions.removeAll { it.eventClass == eventClass.java && it.listener == listener }
    }
}
