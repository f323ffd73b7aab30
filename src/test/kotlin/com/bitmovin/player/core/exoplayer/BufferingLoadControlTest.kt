/*
 * Exercises a load control from BufferingLoadControlFactory in four ways. It sets and reads buffer
 * limits in seconds and asks whether to keep loading at a given buffered duration. It also uses
 * the switch that turns loading off, and checks that the factory is a single instance that makes a
 * new control on each get.
 */
package com.bitmovin.player.core.exoplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BufferingLoadControlTest {
    private val control = BufferingLoadControlFactory.create()

    @Test
    fun `buffer sizes set in seconds read back in seconds`() {
        control.maxBufferSeconds = 12.5
        control.backBufferDurationSeconds = 2.5
        assertEquals(12.5, control.maxBufferSeconds, 0.0)
        assertEquals(2.5, control.backBufferDurationSeconds, 0.0)
    }

    @Test
    fun `loads up to the maximum set in seconds and not beyond it`() {
        control.setMinBufferSeconds(5.0)
        control.maxBufferSeconds = 10.0
        // The second argument is the buffered duration in microseconds: 4 s and just under 10 s
        // keep loading, while 10 s reaches the maximum and stops.
        assertTrue(control.shouldContinueLoading(0, 4_000_000, 1f))
        assertTrue(control.shouldContinueLoading(0, 9_999_999, 1f))
        assertFalse(control.shouldContinueLoading(0, 10_000_000, 1f))
        // Between the minimum and the maximum it does not start loading again.
        assertFalse(control.shouldContinueLoading(0, 7_000_000, 1f))
        // Once stopped at 10 s, loading restarts only below the 5 s minimum, as 4.999999 s shows.
        assertTrue(control.shouldContinueLoading(0, 4_999_999, 1f))
    }

    @Test
    fun `disabled loading stops even with an empty buffer until enabled again`() {
        control.setContinueLoadingEnabled(false)
        assertFalse(control.shouldContinueLoading(0, 0, 1f))
        control.setContinueLoadingEnabled(true)
        assertTrue(control.shouldContinueLoading(0, 0, 1f))
    }

    @Test
    fun `every get of the factory gives a new load control`() {
        val factory = BufferingLoadControlFactory.getInstance()
        assertTrue(factory.get() !== factory.get())
        assertTrue(factory === BufferingLoadControlFactory.getInstance())
    }
}
