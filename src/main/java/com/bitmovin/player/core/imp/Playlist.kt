package com.bitmovin.player.core.imp

import com.bitmovin.player.core.media.Resolution

/**
 * An image media playlist named by an `#EXT-X-IMAGE-STREAM-INF` tag: its [uri] (relative to the
 * multivariant playlist) and the [resolution] of its tiles, when the tag gives one.
 */
data class Playlist(val uri: String, val resolution: Resolution?)
