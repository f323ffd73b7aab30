package com.bitmovin.player.core.media

/** Milliseconds as seconds. */
internal fun Long.toSeconds(): Double = TimeUtils.toSeconds(this)
