/*
 * Exposes the VR state store as the player's VR API. Direction, stereo and gyroscope are read and
 * written straight through to the store. The two event-tuning values drop negative writes.
 * moveViewingDirection adds angle deltas to the stored direction.
 */
package com.bitmovin.player.core.vr

import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.api.vr.orientation.Vector3
import com.bitmovin.player.api.vr.orientation.ViewingDirection

/**
 * The player's VR API over its VR state; intervals and thresholds below zero are ignored.
 */
internal class DefaultVrApi(private val state: VrStateStore) : VrApi {
    override var viewingDirection by state::viewingDirection
    override var isStereo by state::isStereo
    override var isGyroscopeEnabled by state::isGyroscopeEnabled

    /**
     * A negative write is dropped silently, so setting -1.0 leaves the previous value in place,
     * such as the store's initial 0.25.
     */
    override var viewingDirectionChangeEventInterval: Double
        get() = state.viewingDirectionChangeEventInterval
        set(value) { if (value >= 0) state.viewingDirectionChangeEventInterval = value }

    override var viewingDirectionChangeThreshold: Double
        get() = state.viewingDirectionChangeThreshold
        set(value) { if (value >= 0) state.viewingDirectionChangeThreshold = value }

    /**
     * Axes map x to pitch, y to yaw and z to roll, with no wrapping or clamping here: pitch 10 and
     * yaw 170 moved by x 5, y 20 give pitch 15 and yaw 190.
     */
    override fun moveViewingDirection(deltaAngles: Vector3) {
        // Without a direction there is nothing to turn.
        val direction = state.viewingDirection ?: return
        state.viewingDirection = ViewingDirection(
            pitch = direction.pitch + deltaAngles.x,
            roll = direction.roll + deltaAngles.z,
            yaw = direction.yaw + deltaAngles.y,
        )
    }
}
