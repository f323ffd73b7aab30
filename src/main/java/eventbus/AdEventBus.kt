package eventbus

import ads.AdPlayerEvent

/**
 * Hands each posted ad player event to the subscribers registered at that moment.
 */
class AdEventBus {
    private val subscribers = LinkedHashMap<Any, (AdPlayerEvent) -> Unit>()

    fun register(subscriber: Any, onEvent: (AdPlayerEvent) -> Unit) {
        subscribers[subscriber] = onEvent
    }

    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    fun post(event: AdPlayerEvent) {
        subscribers.values.toList().forEach { it(event) }
    }
}
