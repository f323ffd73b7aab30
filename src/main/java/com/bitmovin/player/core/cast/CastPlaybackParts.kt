package com.bitmovin.player.core.cast

import com.bitmovin.player.base.internal.Disposable

/** Turns the receiver's playback state into the player's store and events, until disposed. */
internal interface CafStateConverter : Disposable

/** Maps the player's sources to the receiver's queue items, until destroyed. */
internal interface CastSourcesMapper {
    fun destroy()
}

/** Follows the duration that the receiver reports, until disposed. */
internal interface RemoteDurationObserver : Disposable
