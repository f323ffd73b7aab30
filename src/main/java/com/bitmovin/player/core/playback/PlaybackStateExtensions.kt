/*
 * Play, Playing and Stalled count as active, and all other states do not.
 */
package com.bitmovin.player.core.playback

internal fun PlaybackState.isActive(): Boolean {
    return listOf(PlaybackState.Play, PlaybackState.Playing, PlaybackState.Stalled).contains(this)
}
