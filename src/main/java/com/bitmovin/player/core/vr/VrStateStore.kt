package com.bitmovin.player.core.vr

import com.bitmovin.player.api.vr.orientation.ViewingDirection

/**
 * The VR view's state: where it looks, how it is drawn, and when a change of direction is reported.
 */
internal class VrStateStore {
    var viewingDirection: ViewingDirection? = null
    var isStereo = false
    var isGyroscopeEnabled = false
    var viewingDirectionChangeEventInterval = 0.25
    var viewingDirectionChangeThreshold = 5.0
}
