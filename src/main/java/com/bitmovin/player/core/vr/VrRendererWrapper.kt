package com.bitmovin.player.core.vr

import com.bitmovin.player.api.vr.VrRenderer
import com.bitmovin.player.api.vr.orientation.ViewingDirection

/**
 * The player's wrapper of a VR renderer, as VrRendererWrapperFactory builds it: what the VR session and the VR
 * playback controller hand it goes to [innerRenderer].
 */
internal class VrRendererWrapper(private val innerRenderer: VrRenderer) {
    fun setViewingDirection(direction: ViewingDirection) = innerRenderer.setViewingDirection(direction)

    fun setStereo(isStereo: Boolean) = innerRenderer.setStereo(isStereo)

    fun setVideoSize(width: Int, height: Int) = innerRenderer.setVideoSize(width, height)
}
