package com.bitmovin.player.api.event

import com.bitmovin.player.api.advertising.AdQuartile

/**
 * The events of the player.
 */
sealed class PlayerEvent : Event() {
    /** Playback was asked for at [time] seconds. */
    class Play(val time: Double) : PlayerEvent()

    /** Playback paused at [time] seconds. */
    class Paused(val time: Double) : PlayerEvent()

    /** A seek ended. */
    class Seeked : PlayerEvent()

    /** An ad started. */
    class AdStarted : PlayerEvent()

    /** The running ad reached [quartile]. */
    class AdQuartile(val quartile: AdQuartile) : PlayerEvent()

    /** The running ad ended. */
    class AdFinished : PlayerEvent()
}
