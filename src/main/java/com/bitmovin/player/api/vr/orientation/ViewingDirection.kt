package com.bitmovin.player.api.vr.orientation

/**
 * Where the VR view looks, as angles in degrees.
 */
data class ViewingDirection(val pitch: Double, val roll: Double, val yaw: Double)
