package com.bitmovin.player.core.playback

/**
 * A Seek carries SeekEndpoint endpoints, while a TimeShift carries plain Double endpoints.
 */
internal sealed class SeekEvent {

    object Idle : SeekEvent()

    data class Seek(
        val from: SeekEndpoint,
        val to: SeekEndpoint,
        val origin: SeekOrigin,
    ) : SeekEvent()

    data class TimeShift(
        val from: Double,
        val to: Double,
        val origin: SeekOrigin,
    ) : SeekEvent()
}
