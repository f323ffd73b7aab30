package com.bitmovin.player.api.casting

/**
 * Casting: whether a receiver is there to cast to, starting and stopping a cast, and whether
 * playback runs on a receiver.
 */
interface RemoteControlApi {
    val isCastAvailable: Boolean

    fun castVideo()

    fun castStop()

    val isCasting: Boolean
}
