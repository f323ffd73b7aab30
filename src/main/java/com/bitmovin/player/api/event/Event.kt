package com.bitmovin.player.api.event

import kotlinx.serialization.Serializable

/**
 * Something that happened in the player, at [timestamp] ms since the epoch. A copy made to pass an
 * event on keeps the original's time.
 */
@Serializable
abstract class Event {
    var timestamp: Long = System.currentTimeMillis()
}
