package com.bitmovin.player.base.internal.util

import com.bitmovin.player.base.scope.ScopeProviderImpl
import kotlinx.coroutines.CoroutineScope

/**
 * Creates a new coroutine scope on each call, named [tag] when one is given.
 */
interface ScopeProvider {
    val dispatchers: DispatcherProvider

    fun createMainScope(tag: String? = null): CoroutineScope

    fun createDefaultScope(tag: String? = null): CoroutineScope

    fun createIoScope(tag: String? = null): CoroutineScope

    companion object {
        /** A new provider of the library's own dispatchers. */
        @JvmStatic
        fun create(): ScopeProvider = ScopeProviderImpl()
    }
}
