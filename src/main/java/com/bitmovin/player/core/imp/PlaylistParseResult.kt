package com.bitmovin.player.core.imp

import com.bitmovin.player.api.event.SourceEvent

/**
 * An image stream tag read into a [Playlist], or the warning that says why it could not be.
 */
internal sealed class PlaylistParseResult {
    data class Success(val playlist: Playlist) : PlaylistParseResult()
    data class Failure(val message: SourceEvent.Warning) : PlaylistParseResult()
}
