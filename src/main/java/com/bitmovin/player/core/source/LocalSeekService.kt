package com.bitmovin.player.core.source

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.playback.SeekOrigin
import com.bitmovin.player.core.playback.SeekPosition2
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.SeekService

/**
 * Seeks on this device: the engine moves to the time within the source's window, the store follows
 * the seek, and Seek and Seeked are emitted. Time shifts go through the seek handler.
 */
internal class LocalSeekService(
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val exoPlayer: ExoPlayerAdapter,
    private val sourceProvider: SourceProvider,
    private val seekHandler: SeekHandler,
) : SeekService, TimeShiftService {

    override fun seek(source: Source, time: Double, gapPredictorEnabled: Boolean) {
        val (index, target) = sourceProvider.sources.withIndex().first { it.value == source }
        val from = SeekPosition2(store.playbackState.activeSourceId.value, store.playbackState.currentTime.value)
        val to = SeekPosition2(target.id, time)
        store.dispatch(StoreActions.SeekAction(SeekEvent.Seek(from, to, SeekOrigin.Public)))
        eventEmitter.emit(PlayerEvent.Seek())
        exoPlayer.seekTo(index, (time * 1000).toLong())
        store.dispatch(StoreActions.CurrentTimeUpdate(time))
        store.dispatch(StoreActions.SeekAction(SeekEvent.Idle))
        eventEmitter.emit(PlayerEvent.Seeked())
    }

    override fun timeShift(time: Double, completeBufferInAdvance: Boolean) {
        seekHandler.seek(time, true)
        eventEmitter.emit(PlayerEvent.TimeShift(time))
    }

    override fun seek(time: Double, gapPredictorEnabled: Boolean) {
        seek(sourceProvider.requireCurrentSource(), time, gapPredictorEnabled)
    }
}
