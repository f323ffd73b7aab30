package com.bitmovin.player.core.store

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One value of a store: read it as [value], follow its changes through [flow]. Only the store
 * writes it.
 */
internal class StoreValue<T>(initial: T) {
    private val state = MutableStateFlow(initial)

    val value: T get() = state.value

    val flow: StateFlow<T> = state.asStateFlow()

    internal fun set(value: T) {
        state.value = value
    }
}
