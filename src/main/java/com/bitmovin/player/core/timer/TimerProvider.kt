/*
 * Supplies java.util.Timer instances from an injectable factory; by default each call creates a
 * new Timer.
 */
package com.bitmovin.player.core.timer

import java.util.Timer

internal class TimerProvider(
    private val provideTimer: () -> Timer
) {
    constructor() : this({ Timer() })

    fun getTimer(): Timer = provideTimer()
}
