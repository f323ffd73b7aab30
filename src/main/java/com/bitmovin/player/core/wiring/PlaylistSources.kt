package com.bitmovin.player.core.wiring

import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.core.source.InternalSource

/** The sources of a playlist config as the library's own sources, in playlist order. */
internal object PlaylistSources {
    fun fromConfig(playlistConfig: PlaylistConfig): List<InternalSource> = playlistConfig.sources.map {
        require(it is InternalSource) { "Sources must be created by the player library" }
        it
    }
}
