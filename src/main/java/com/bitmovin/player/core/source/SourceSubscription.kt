package com.bitmovin.player.core.source

import com.bitmovin.player.base.internal.Disposable

/**
 * What joins one source to the playback session while it is registered; disposed when the source
 * is removed.
 */
internal interface SourceSubscription : Disposable
