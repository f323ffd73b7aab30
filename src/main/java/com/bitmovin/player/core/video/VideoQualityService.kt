package com.bitmovin.player.core.video

import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.base.internal.Disposable

/** The video quality being played, until disposed. */
internal interface VideoQualityService : Disposable {
    val playbackVideoData: VideoQuality
}
