package com.bitmovin.player.api.vr

/**
 * Renders the video of a VR source; the tree names it only as the renderer that the player wraps.
 */
interface VrRenderer
