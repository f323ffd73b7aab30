package com.bitmovin.player.core.source

import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.ExoPlaybackException
import com.bitmovin.player.core.exoplayer.getSourceId

/**
 * The id of the source an engine error belongs to: the source of the media item whose period the
 * error names, or null when the error names no period of [timeline].
 */
internal object ErrorSourceIds {
    fun resolve(error: ExoPlaybackException, timeline: Timeline): String? {
        val periodUid = error.mediaPeriodId?.periodUid ?: return null
        val period = timeline.getPeriodByUid(periodUid, Timeline.Period()) ?: return null
        val window = timeline.getWindow(period.windowIndex, Timeline.Window())
        return runCatching { window.mediaItem.getSourceId() }.getOrNull()
    }
}
