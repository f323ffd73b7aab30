/*
 * Turns subtitle and audio track lists received over cast messaging into store actions for the
 * currently active source. Both listeners are held as fields so that the same instances registered
 * in init can be removed again in dispose.
 */
package com.bitmovin.player.core.cast

import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.event.PrivateCastEvent

internal class CastTracksResponder(
    private val store: PlayerStore,
    private val castMessagingService: CastMessagingService,
) : Disposable {
    private val subtitlesListener: (PrivateCastEvent.GetAvailableSubtitles) -> Unit = { event ->
        val sourceId = store.playbackState.activeSourceId.value
        store.dispatch(
            action = SourceStoreActions.AvailableSubtitles(
                tracks = event.subtitleTracks.toList(),
                sourceId = sourceId,
            ),
        )
    }
    private val audioListener: (PrivateCastEvent.GetAvailableAudio) -> Unit = { event ->
        val sourceId = store.playbackState.activeSourceId.value
        store.dispatch(action = SourceStoreActions.AvailableAudio(tracks = event.audioTracks.toList(), sourceId = sourceId))
    }

    init {
        castMessagingService.addListener(PrivateCastEvent.GetAvailableSubtitles::class, subtitlesListener)
        castMessagingService.addListener(PrivateCastEvent.GetAvailableAudio::class, audioListener)
    }

    override fun dispose() {
        castMessagingService.removeListener(audioListener)
        castMessagingService.removeListener(subtitlesListener)
    }
}
