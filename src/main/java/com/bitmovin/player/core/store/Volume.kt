package com.bitmovin.player.core.store

/**
 * The player's volume: [level] from 0 to 100, and whether it is muted (the level stays).
 */
internal data class Volume(val isMuted: Boolean, val level: Int)
