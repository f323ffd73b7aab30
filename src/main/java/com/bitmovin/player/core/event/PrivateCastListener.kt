package com.bitmovin.player.core.event

/** Hears the cast receiver's messages of one kind. */
internal fun interface PrivateCastListener<T> {
    fun onEvent(value: T)
}
