package com.bitmovin.player.core.event

import android.os.Handler
import com.bitmovin.player.api.event.Event

/**
 * The player's emitter: player events, and the source events that reach the player level.
 */
internal class PlayerEventEmitter(handler: Handler) : EventEmitter<Event>(handler)
