package com.bitmovin.player.core.thumbnail

import com.bitmovin.media3.common.Timeline
import com.bitmovin.player.api.TweaksConfig
import wi.c_2

internal val logger = c_2.i(DefaultThumbnailService::class.java)

/**
 * Only live windows can be blocked, and only when the tweak is off. Windows that are not live
 * always allow parsing.
 */
internal fun isLiveImageParsingBlocked(window: Timeline.Window, config: TweaksConfig) = window.isLive &&
    config.enableImageMediaPlaylistThumbnailParsingForLive.not()
