package com.bitmovin.player.core.cast

import com.bitmovin.player.base.internal.util.ScopeProvider
import com.google.android.gms.cast.framework.media.MediaQueue

/** The receiver's queue, read through the cast framework's media queue. */
internal class CastMediaQueueImpl(
    private val mediaQueue: MediaQueue,
    private val scopeProvider: ScopeProvider,
) : CastMediaQueue
