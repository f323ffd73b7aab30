package com.bitmovin.player.core.ads

import com.bitmovin.player.api.advertising.AdItem

/**
 * The ad items still to play: the pre-rolls (position "pre") first, each kind in the order given.
 */
internal class ScheduledAdItemManager {
    private val items = ArrayDeque<AdItem>()

    fun schedule(schedule: List<AdItem>) {
        items.addAll(schedule.sortedBy { it.position != PRE_ROLL })
    }

    /** Takes the next item off the schedule if it is a pre-roll; null once none is left. */
    fun nextPreRoll(): AdItem? = items.firstOrNull()?.takeIf { it.position == PRE_ROLL }?.also { items.removeFirst() }

    private companion object {
        const val PRE_ROLL = "pre"
    }
}
