/*
 * Tracks one source, identified by sourceId, through the player and reports its lifecycle to the
 * source state listener, its tracks to the translators and its info to the source store. A Player
 * listener watches timeline changes and reports prepared once that source's window stops being a
 * placeholder. setMediaSource adds the stored subtitle formats to the period's track groups,
 * resolves the source info and emits it. The prepared, sourceInfoSent and released flags are
 * shared by the listener and these callbacks. Work is launched on a main scope, and dispose
 * cancels that scope.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.buffer.BufferUpdateService
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.findWindow
import com.bitmovin.player.core.exoplayer.requireWindow
import com.bitmovin.player.core.source.SourceStateListener
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.track.TrackChangeCallback
import com.bitmovin.player.core.track.TrackSelectionListener
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class MediaSourceStateAggregator(
    private val sourceId: String,
    scopeProvider: ScopeProvider,
    private val store: SourceStore,
    private val exoPlayer: ExoPlayerAdapter,
    private val sourceStateListener: SourceStateListener,
    private val mediaTrackTranslator: TrackChangeCallback,
    private val bufferUpdateService: BufferUpdateService,
    private val trackSelectionTranslator: TrackSelectionListener
) : MediaSourceManager {

    private val scope = scopeProvider.createMainScope("MediaSourceStateAggregator")

    private var prepared = false
    private var sourceInfoSent = false
    private var released = false
    private var subtitleFormats = listOf<Format>()

    private val eventListener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // Once prepared is true, or after removeSource has set released, later timeline
            // changes are ignored, so onPrepared is sent at most once.
            if (!prepared && !released) {
                val window = timeline.findWindow(sourceId)

                if (window != null) {
                    // A placeholder window keeps prepared false, so the check repeats on the next
                    // timeline change until a real window arrives.
                    prepared = !window.isPlaceholder

                    if (prepared) {
                        scope.launch { sourceStateListener.onPrepared() }
                    }
                }
            }
        }
    }

    init {
        exoPlayer.addListener(eventListener)
    }

    override fun addSource(mediaSource: MediaSource) {
        scope.launch {
            sourceStateListener.onPrepare()
        }
    }

    override fun addSourceWithTimeline(
        mediaSource: MediaSource,
        timeline: Timeline
    ) {
    }

    override fun setMediaSource(
        initialPeriodUid: Any,
        mediaPeriod: MediaPeriod
    ) {
        // After removeSource, no source info or track change is emitted for new periods.
        if (released) return

        scope.launch {
            val tracksWithSubtitles = MediaSourceUtils.addSubtitleTracks(
                mediaPeriod.trackGroups,
                subtitleFormats
            )

            // The info is resolved against the timeline current when the coroutine runs, not when
            // setMediaSource was called.
            emitSourceInfo(initialPeriodUid, tracksWithSubtitles, exoPlayer.currentTimeline)
        }
    }

    override fun setTrackSelections(
        periodUid: Any,
        exoTrackSelections: Array<ExoTrackSelection?>
    ) {
        scope.launch {
            // The selection goes to the first store key whose combined id matches the period uid.
            // If no key matches, the selection is dropped.
            val sourceIdentifier = store.bitmovinSources.sources.value.keys.firstOrNull {
                it.matchesId(MediaSourceId.fromUid(periodUid))
            } ?: return@launch

            trackSelectionTranslator.onTracksSelected(exoTrackSelections, sourceIdentifier)
        }
    }

    override fun removeSource(mediaSource: MediaSource) {
        // Setting sourceInfoSent keeps emitSourceInfo from dispatching SourceAdded after removal.
        sourceInfoSent = true
        released = true
        prepared = false

        scope.launch {
            sourceStateListener.onReleased()
        }
    }

    override fun removeSources(subtitleFormats: List<Format>) {
        // Only stores the formats; the next setMediaSource appends them as one extra track group.
        this.subtitleFormats = subtitleFormats
    }

    override fun dispose() {
        exoPlayer.removeListener(eventListener)
        // Coroutines launched after this are cancelled before they start, so later callbacks send
        // nothing.
        scope.cancel()
    }

    override fun release() {
        scope.launch {
            bufferUpdateService.stop()
        }
    }

    private fun emitSourceInfo(periodUid: Any, trackGroups: TrackGroupArray, timeline: Timeline) {
        val sourceTimelineWindow = timeline.requireWindow(sourceId)
        val sourceInfo = MediaSourceUtils.resolveSourceInfo(timeline, periodUid, sourceTimelineWindow)
        sourceInfo?.let {
            mediaTrackTranslator.onTrackChanged(it, trackGroups, timeline)

            // Track changes are forwarded every time, but SourceAdded is dispatched only for the
            // first resolved info.
            if (!sourceInfoSent) {
                sourceInfoSent = true

                store.dispatch(StoreActions.SourceAdded(sourceId, it))
            }
        }
    }
}
