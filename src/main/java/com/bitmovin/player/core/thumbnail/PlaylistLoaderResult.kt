/*
 * Result of loading a thumbnail source: a WebVTT URL, or image media playlists with their base
 * URI.
 */
package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.core.imp.Playlist

sealed class PlaylistLoaderResult {
    data class WebVtt(val url: String) : PlaylistLoaderResult()
    data class ImageMediaPlaylist(val baseUri: String, val playlists: List<Playlist>) : PlaylistLoaderResult()
}
