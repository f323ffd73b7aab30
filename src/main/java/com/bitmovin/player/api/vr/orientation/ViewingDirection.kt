package com.bitmovin.player.api.vr.orientation

import kotlinx.serialization.Serializable

/**
 * Where the VR view looks, as angles in degrees.
 */
@Serializable
data class ViewingDirection(val pitch: Double, val roll: Double, val yaw: Double)
