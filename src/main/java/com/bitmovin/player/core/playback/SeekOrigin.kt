package com.bitmovin.player.core.playback

/**
 * Who asked for a seek: the API user (Public) or the player itself (Internal).
 */
internal enum class SeekOrigin {
    Public,
    Internal,
}
