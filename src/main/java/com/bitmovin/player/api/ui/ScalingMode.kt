package com.bitmovin.player.api.ui

/** How the video fills its view: whole inside it, stretched to it, or cropped to fill it. */
enum class ScalingMode {
    Fit,
    Stretch,
    Zoom,
}
