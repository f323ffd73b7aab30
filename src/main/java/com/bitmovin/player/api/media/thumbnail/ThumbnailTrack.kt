package com.bitmovin.player.api.media.thumbnail

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A WebVTT thumbnail track at [url], whose cues name the images (or sprite regions, `#xywh=`) of
 * their times.
 */
@Serializable
data class ThumbnailTrack(val url: String?, val id: String = UUID.randomUUID().toString())
