/*
 * Receives events of type E; a lambda can implement it.
 */
package com.bitmovin.player.api.event

fun interface EventListener<E : Event> {
    fun onEvent(event: E)
}
