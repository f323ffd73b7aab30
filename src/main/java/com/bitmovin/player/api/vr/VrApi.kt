package com.bitmovin.player.api.vr

import com.bitmovin.player.api.vr.orientation.Vector3
import com.bitmovin.player.api.vr.orientation.ViewingDirection

/**
 * The player's VR playback.
 */
interface VrApi {
    /** Where the view looks; null while no VR source sets one. */
    var viewingDirection: ViewingDirection?

    /** Whether the view is drawn once per eye. */
    var isStereo: Boolean

    /** Whether the device's gyroscope turns the view. */
    var isGyroscopeEnabled: Boolean

    /** The least time in seconds between two viewing-direction-change events. */
    var viewingDirectionChangeEventInterval: Double

    /** The least change in degrees that counts as a viewing direction change. */
    var viewingDirectionChangeThreshold: Double

    /** Turns the view by [deltaAngles]. */
    fun moveViewingDirection(deltaAngles: Vector3)
}
