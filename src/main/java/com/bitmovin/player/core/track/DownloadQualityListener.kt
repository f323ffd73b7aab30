/*
 * Reports which audio and video quality is being downloaded, based on media source events. Each
 * downstream format change is matched by format id against the qualities the store holds for that
 * period's media source. When the result differs from the stored download quality, it is
 * dispatched to the store and then emitted as a SourceEvent. dispose() does not unregister the
 * listener; it only sets a flag that makes later callbacks do nothing.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.source.MediaLoadData
import com.bitmovin.media3.exoplayer.source.MediaSource.MediaPeriodId
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.MediaSourceId
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getAudioQualities
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getVideoQualities

/**
 * sourceId tags every dispatched action, so the store can attribute each change to this source.
 */
internal class DownloadQualityListener(
    private val sourceId: String,
    val store: SourceStore,
    val eventEmitter: SourceEventEmitter
) : Disposable, MediaSourceEventListener {
    /**
     * Checked at the start of every downstream format callback, and never reset once set.
     */
    private var disposed = false

    override fun dispose() {
        disposed = true
    }

    /**
     * A null period id gives a null media source id, which is still passed on to the quality
     * lookup.
     */
    override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaPeriodId?, mediaLoadData: MediaLoadData) {
        if (disposed) {
            return
        }

        val mediaSourceId = mediaPeriodId?.periodUid?.let {
            MediaSourceId.fromUid(it)
        }

        // Only audio and video loads are handled; other track types are ignored.
        when (mediaLoadData.trackType) {
            C.TRACK_TYPE_AUDIO -> emitAudioQualityChange(mediaSourceId, mediaLoadData.trackFormat)
            C.TRACK_TYPE_VIDEO -> emitVideoQualityChange(mediaSourceId, mediaLoadData.trackFormat)
        }
    }

    private fun emitAudioQualityChange(mediaSourceId: MediaSourceId?, format: Format?) {
        val prevAudioDownloadQuality = store.getState().audioDownloadQuality.value
        // Yields null when no qualities are known or no id matches, so an unknown format reports a
        // change to null.
        val nextAudioDownloadQuality = getAudioQualities(store.getState(), mediaSourceId)?.find { it.id == format?.id }

        // The previous and next qualities are compared with ==, so an equal quality neither
        // dispatches nor emits.
        if (prevAudioDownloadQuality == nextAudioDownloadQuality) {
            return
        }

        // The store is updated before the event, so listeners reading the store already see the
        // new quality.
        store.dispatch(
            SourceStoreActions.AudioDownloadQualityAction(
                sourceId,
                nextAudioDownloadQuality
            )
        )
        eventEmitter.emit(
            SourceEvent.AudioDownloadQualityChanged(
                prevAudioDownloadQuality,
                nextAudioDownloadQuality
            )
        )
    }

    private fun emitVideoQualityChange(mediaSourceId: MediaSourceId?, format: Format?) {
        val prevVideoDownloadQuality = store.getState().videoDownloadQuality.value
        // Same lookup as for audio, but against the video qualities of this media source.
        val nextVideoDownloadQuality = getVideoQualities(store.getState(), mediaSourceId)?.find { it.id == format?.id }

        if (prevVideoDownloadQuality == nextVideoDownloadQuality) {
            return
        }

        store.dispatch(
            SourceStoreActions.VideoDownloadQualityAction(
                sourceId,
                nextVideoDownloadQuality
            )
        )

        // Carries both the previous and the new value, and either one may be null.
        eventEmitter.emit(SourceEvent.VideoDownloadQualityChanged(
            prevVideoDownloadQuality,
            nextVideoDownloadQuality
        ))
    }
}
