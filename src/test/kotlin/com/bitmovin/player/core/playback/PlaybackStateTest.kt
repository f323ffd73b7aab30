/*
 * Checks that, across every PlaybackState value, `isActive` holds for exactly Play, Playing and
 * Stalled, so any added value that is active makes this test fail.
 */
package com.bitmovin.player.core.playback

import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackStateTest {
    @Test
    fun onlyPlayPlayingAndStalledCountAsActive() {
        val active = PlaybackState.values().filter { it.isActive() }.toSet()
        assertEquals(setOf(PlaybackState.Play, PlaybackState.Playing, PlaybackState.Stalled), active)
    }
}
