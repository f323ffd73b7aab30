package com.bitmovin.player.api.vr

/**
 * The player's VR playback.
 */
interface VrApi
