package com.bitmovin.player.core.casting

/**
 * Whether the player's playback runs on a cast receiver now.
 */
internal interface CastRemoteControl {
    val isCasting: Boolean
}
