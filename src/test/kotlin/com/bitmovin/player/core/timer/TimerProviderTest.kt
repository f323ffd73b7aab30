/*
 * Checks that the timer provider hands out a distinct timer on each call, and cancels both timers
 * afterwards.
 */
package com.bitmovin.player.core.timer

import org.junit.Assert.assertNotSame
import org.junit.Test

class TimerProviderTest {
    @Test
    fun eachCallGivesANewTimer() {
        val provider = TimerProvider()
        val first = provider.getTimer()
        val second = provider.getTimer()
        assertNotSame(first, second)
        first.cancel()
        second.cancel()
    }
}
