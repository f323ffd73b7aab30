package com.bitmovin.player.core.cast

import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.source.InternalSource

/**
 * Follows the source that a cast session plays (null: none).
 */
internal interface CastSessionListener : Disposable {
    fun setCastSession(session: InternalSource?)
}
