package com.bitmovin.player.api.vr.orientation

import kotlinx.serialization.Serializable

/**
 * Three angles in degrees: [x] about the horizontal axis (pitch), [y] about the vertical axis (yaw), [z] about the
 * viewing axis (roll).
 */
@Serializable
data class Vector3(val x: Double, val y: Double, val z: Double)
