package com.bitmovin.player.core.playback

/**
 * A Seek carries SeekPosition2 endpoints, while a TimeShift carries plain Double endpoints.
 */
internal sealed class SeekEvent {

    object Idle : SeekEvent()

    data class Seek(
        val from: SeekPosition2,
        val to: SeekPosition2,
        val origin: SeekOrigin,
    ) : SeekEvent()

    data class TimeShift(
        val from: Double,
        val to: Double,
        val origin: SeekOrigin,
    ) : SeekEvent()
}
