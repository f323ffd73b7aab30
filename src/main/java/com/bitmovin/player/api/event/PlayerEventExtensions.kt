package com.bitmovin.player.api.event

import com.bitmovin.player.api.Player

/** Adds [eventListener] for the events of type [E]; [Player.off] with the same listener removes it. */
inline fun <reified E : Event> Player.on(noinline eventListener: (E) -> Unit) = on(E::class, eventListener)
