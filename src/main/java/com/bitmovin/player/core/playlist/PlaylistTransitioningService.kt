package com.bitmovin.player.core.playlist

import com.bitmovin.player.core.source.InternalSource

/**
 * Learns each change of the playing source: the one that ended and the one that follows (null:
 * none).
 */
internal interface PlaylistTransitioningService {
    fun onSourceChanged(oldSource: InternalSource?, newSource: InternalSource?)
}
