package com.bitmovin.player.core.cast

/** The queue of items on the cast receiver. */
internal interface CastMediaQueue
