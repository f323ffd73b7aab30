package com.bitmovin.player.core.lowlatency

import com.bitmovin.player.core.event.PlayerEventEmitter

/**
 * The low-latency loader that LoaderFactory builds with the player's emitter. The tree calls none of its members, so it has none.
 */
@Suppress("UNUSED_PARAMETER")
internal class LowLatencyLoader(eventEmitter: PlayerEventEmitter)
