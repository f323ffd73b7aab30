package com.bitmovin.player.core.source

/**
 * Seeks within the current source; [isPublic] tells a seek the app asked for from an internal one.
 */
internal interface SeekHandler {
    fun seek(position: Double, isPublic: Boolean)
}
