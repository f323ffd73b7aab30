/*
 * Seeks a source to its configured start offset, at most once per service, when playback starts or
 * when window information for the active source arrives. Two coroutines on a main scope lead to
 * the same method. One watches the playback state for Play or Playing. The other restarts
 * window-information collection for each active source id and cancels the previous job. Both call
 * applyStartOffset, which sets the shared startOffsetApplied flag so later emissions are ignored.
 * The reference point and whether the window is live decide between timeShiftService and
 * seekService, and dispose cancels the scope along with both collectors.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.TimelineReferencePoint
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.media.toSeconds
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlaybackStateFlow
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.time.LiveEdgeProvider
import com.bitmovin.player.core.time.LiveEdgeState
import com.bitmovin.player.core.time.SeekService
import com.bitmovin.player.core.time.WindowInformation
import com.bitmovin.player.core.time.isLive
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

internal class LocalStartOffsetService(
    private val store: PlayerStore,
    private val sourceProvider: SourceProvider,
    scopeProvider: ScopeProvider,
    private val timeShiftService: TimeShiftService,
    private val seekService: SeekService,
    private val liveEdgeProvider: LiveEdgeProvider,
) : Disposable {

    private val scope = scopeProvider.createMainScope("LocalStartOffsetService")
    /**
     * Shared by both collectors; set only in applyStartOffset and never reset here, so once true
     * neither path seeks again.
     */
    private var startOffsetApplied: Boolean = false

    init {
        // Apply the offset to a live source once playback starts
        scope.launch {
            store.playbackState.state.flow
                .filter { it == PlaybackState.Play || it == PlaybackState.Playing }
                .filter { !startOffsetApplied }
                .collect {
                    // The source id and window are read at emission time, so a Play event applies
                    // the offset to whichever source is active then.
                    val currentSourceId = store.playbackState.activeSourceId.value
                    val currentWindowInformation =
                        store.get(PlaybackSession::class, currentSourceId).windowInformation.value

                    if (currentWindowInformation != null && currentWindowInformation.isLive) {
                        applyStartOffset(
                            sourceId = currentSourceId,
                            windowInformation = currentWindowInformation,
                            isInitialStateHandled = false,
                        )
                    }
                }
        }

        scope.launch {
            handleActiveSourceChanges()
        }
    }

    private suspend fun collectWindowInfo(sourceId: String) {
        // Skips subscribing at all if the other collector has already applied the offset; the
        // inner check covers emissions that arrive after that happens.
        if (startOffsetApplied) return
        store.get(PlaybackSession::class, sourceId).collectWindowInformation {
            if (startOffsetApplied) return@collectWindowInformation
            applyStartOffset(
                sourceId = sourceId,
                windowInformation = it,
                isInitialStateHandled = (currentPlaybackState() == PlaybackState.Initial ||
                    currentPlaybackState() == PlaybackState.Paused),
            )
        }
    }

    private suspend fun handleActiveSourceChanges() {
        var sourceChangeOffsetJob: Job? = null
        PlaybackStateFlow.collectLatest(store.playbackState) {
            // Each new active source id cancels the previous collection job, so only the current
            // source's window information can trigger a seek.
            sourceChangeOffsetJob?.cancel()
            sourceChangeOffsetJob = scope.launch {
                collectWindowInfo(it)
            }
        }
    }

    private fun applyStartOffset(sourceId: String, windowInformation: WindowInformation, isInitialStateHandled: Boolean) {
        // Returns before the flag is set, so a later call for the same source can still apply the
        // offset.
        if (isInitialStateHandled && windowInformation.isLive) return
        startOffsetApplied = true

        // Only apply the offset while no seek is in progress
        if (store.playbackState.seekState.value != SeekEvent.Idle) return
        if (applySourceStartOffset(sourceId, windowInformation)) return

        // Without a configured start offset, live windows are shifted via the time shift service
        if (windowInformation is LiveEdgeState) {
            // The target is capped at 0.0, so this time shift never moves to a positive value.
            timeShiftService.seek(
                time = (windowInformation.windowEnd() - windowInformation.windowStart()).toSeconds().coerceAtMost(0.0),
                gapPredictorEnabled = false,
            )
        }
    }

    private fun applySourceStartOffset(sourceId: String, windowInformation: WindowInformation): Boolean {
        val source = sourceProvider.getSource(sourceId) ?: return false
        val startOffset = source.config.options.startOffset ?: return false
        // With no configured reference point, live windows count from the End and non-live windows
        // from the Start.
        val startOffsetTimelineReference = source.config.options.startOffsetTimelineReference
            ?: if (windowInformation.isLive) TimelineReferencePoint.End else TimelineReferencePoint.Start

        if (windowInformation.isLive) {
            // Live streams apply the offset via time shift
            seekTimeShift(startOffset, startOffsetTimelineReference)
            // Reports success for every live window, so applyStartOffset does not also run its own
            // time shift.
            return true
        }
        return seekToOffset(source, windowInformation, startOffset, startOffsetTimelineReference)
    }

    private fun seekTimeShift(offset: Double, point: TimelineReferencePoint) {
        when (point) {
            TimelineReferencePoint.Start -> {
                // Negative offsets are raised to 0 before maxTimeShift is added; with offset 10
                // and a maxTimeShift of -60 the shift is -50, and any sum above 0 becomes 0.
                val timeShiftTimeMs = offset.coerceAtLeast(0.0)
                val timeShiftTime = timeShiftTimeMs + liveEdgeProvider.maxTimeShift
                timeShiftService.seek(timeShiftTime.coerceAtMost(0.0), false)
            }

            TimelineReferencePoint.End -> {
                // Used unchanged except for the cap: an offset of -20 shifts to -20, while 15
                // becomes 0.
                val timeShiftTimeMs = offset
                timeShiftService.seek(timeShiftTimeMs.coerceAtMost(0.0), false)
            }
            else -> {
                // Any other reference point leaves the position unchanged.
                return
            }
        }
    }

    private fun seekToOffset(
        source: Source,
        windowInformation: WindowInformation,
        offset: Double,
        point: TimelineReferencePoint,
    ): Boolean {
        when (point) {
            TimelineReferencePoint.Start -> {
                // A zero or negative offset returns false, so applyStartOffset goes on to its
                // LiveEdgeState check.
                if (offset <= 0) return false
                seekService.seek(
                    source,
                    time = offset.coerceIn(0.0, windowInformation.duration().toSeconds()),
                    gapPredictorEnabled = false,
                )
            }
            TimelineReferencePoint.End -> {
                seekService.seek(
                    source,
                    time = windowInformation.duration().toSeconds() + offset.coerceAtMost(0.0),
                    gapPredictorEnabled = false,
                )
            }
            else -> { return true }
        }
        return true
    }

    private fun currentPlaybackState(): PlaybackState {
        return store.playbackState.state.value
    }

    override fun dispose() {
        scope.cancel()
    }
}
