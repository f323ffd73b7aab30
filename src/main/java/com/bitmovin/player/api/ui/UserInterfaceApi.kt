package com.bitmovin.player.api.ui

/**
 * What the user interface asks of the view it shows in: fullscreen and picture-in-picture.
 */
interface UserInterfaceApi {
    val isFullscreen: Boolean

    fun enterFullscreen()

    fun exitFullscreen()

    val isPictureInPicture: Boolean

    val isPictureInPictureAvailable: Boolean

    fun enterPictureInPicture()

    fun exitPictureInPicture()
}
