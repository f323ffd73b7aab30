package com.bitmovin.player

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Lets the main looper run until [condition] holds, failing after 10 s with [state] in the message.
 * Robolectric's clock moves only when told: the posted checks and progress updates wait for it.
 */
fun awaitUntil(state: () -> Any, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out; events: ${state()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
