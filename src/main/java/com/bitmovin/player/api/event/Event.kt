package com.bitmovin.player.api.event

/**
 * Something that happened in the player, at [timestamp] ms since the epoch.
 */
abstract class Event {
    val timestamp: Long = System.currentTimeMillis()
}
