package com.bitmovin.player.core.media

/** Milliseconds as seconds. */
internal fun Long.toSeconds(): Double = TimeUtils.toSeconds(this)

/** Milliseconds as the engine's ticks (µs). */
internal fun Long.toTicks(): Long = this * 1000

/** The engine's ticks (µs) as milliseconds. */
internal fun Long.toMillis(): Double = this / 1000.0
