package com.bitmovin.player.core.source

import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.session.PlaybackSessionComponent

/**
 * Holds the sources of the playlist in order; adding and removing them is reported to the store
 * and the player's listeners.
 */
internal interface SourceRegistry : Disposable {
    val sources: List<InternalSource>

    fun addSource(source: InternalSource, index: Int)

    fun removeSource(source: InternalSource)

    /** Joins the registry to the playback session and registers the playlist's sources. */
    fun initialize(playbackSessionComponent: PlaybackSessionComponent)
}
