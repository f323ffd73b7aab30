package com.bitmovin.player.core.source

import com.bitmovin.player.base.internal.Disposable

/**
 * Holds the sources of the playlist in order; adding and removing them is reported to the store
 * and the player's listeners.
 */
internal interface SourceRegistry : Disposable {
    val sources: List<InternalSource>

    fun addSource(source: InternalSource, index: Int)

    fun removeSource(source: InternalSource)
}
