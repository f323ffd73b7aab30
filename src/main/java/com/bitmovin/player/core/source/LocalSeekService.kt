package com.bitmovin.player.core.source

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getWindowOrNull
import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.playback.SeekOrigin
import com.bitmovin.player.core.playback.SeekEndpoint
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
        val from = SeekEndpoint(store.playbackState.activeSourceId.value, store.playbackState.currentTime.value)
        val to = SeekEndpoint(target.id, time)
        store.dispatch(StoreActions.SeekAction(SeekEvent.Seek(from, to, SeekOrigin.Public)))
        eventEmitter.emit(PlayerEvent.Seek())
        exoPlayer.seekTo(index, (time * 1000).toLong())
        store.dispatch(StoreActions.CurrentTimeUpdate(time))
        store.dispatch(StoreActions.SeekAction(SeekEvent.Idle))
        eventEmitter.emit(PlayerEvent.Seeked())
    }

    override fun timeShift(time: Double, completeBufferInAdvance: Boolean) {
        eventEmitter.emit(PlayerEvent.TimeShift(time))
        shift(time, isPublic = true)
        eventEmitter.emit(PlayerEvent.TimeShifted())
    }

    /**
     * The start offset's time shift of a live source; at the live edge (0) the engine plays where it
     * starts live, its window's default position (the live offset behind the edge).
     */
    override fun seek(time: Double, gapPredictorEnabled: Boolean) {
        if (time != 0.0) return shift(time, isPublic = false)
        val index = sourceProvider.sources.indexOf(sourceProvider.requireCurrentSource())
        exoPlayer.currentTimeline.getWindowOrNull(index)?.let { exoPlayer.seekTo(index, it.defaultPositionUs / 1000) }
    }

    /** The seek handler's target for [time] s from the live edge (its handler takes ms) is where the engine goes. */
    private fun shift(time: Double, isPublic: Boolean) {
        seekHandler.seek(time * 1000, isPublic)
        val seek = store.playbackState.seekState.value as? SeekEvent.TimeShift ?: return
        exoPlayer.seekTo((seek.to * 1000).toLong())
        store.dispatch(StoreActions.SeekAction(SeekEvent.Idle))
    }
}
