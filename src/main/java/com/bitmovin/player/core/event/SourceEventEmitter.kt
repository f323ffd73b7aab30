package com.bitmovin.player.core.event

import android.os.Handler
import com.bitmovin.player.api.event.Event

/**
 * One source's emitter: the events of that source.
 */
internal class SourceEventEmitter(handler: Handler) : EventEmitter<Event>(handler)
