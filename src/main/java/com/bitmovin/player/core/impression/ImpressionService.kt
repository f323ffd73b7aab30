package com.bitmovin.player.core.impression

import com.bitmovin.player.base.internal.Disposable

/**
 * Reports each playback to the licensing server, from the player's events, until disposed.
 */
internal interface ImpressionService : Disposable
