package com.bitmovin.player.api.vr

import kotlinx.serialization.Serializable

/** A VR source's setup: where the view starts (yaw, degrees) and the window it may look in. */
@Serializable
data class VrConfig(val startPosition: Double = 0.0, val viewingWindow: VrViewingWindowConfig? = null)

/** The angles (degrees) within which the viewing direction is kept. */
@Serializable
data class VrViewingWindowConfig(val minYaw: Double, val maxYaw: Double, val minPitch: Double, val maxPitch: Double)
