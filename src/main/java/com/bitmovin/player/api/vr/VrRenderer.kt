package com.bitmovin.player.api.vr

import com.bitmovin.player.api.vr.orientation.ViewingDirection

/**
 * Renders the video of a VR source, as the player wraps it: the VR session gives it where the view looks and
 * whether it is drawn once per eye, the VR playback controller the video's size.
 */
interface VrRenderer {
    fun setViewingDirection(direction: ViewingDirection)

    fun setStereo(isStereo: Boolean)

    /** The video's size in pixels. */
    fun setVideoSize(width: Int, height: Int)
}
