/*
 * Estimates the live edge of the active source and derives the playback position relative to it
 * and the available time shift. A coroutine follows the active source id. On each change it drops
 * the previous snapshot and waits for that session's first LiveEdgeState to capture a new one.
 * Between captures the edge is extrapolated: the clock time elapsed since capture is added to the
 * captured edge, and a correction is subtracted. Every getter returns 0.0 while the active session
 * has no LiveEdgeState.
 */
package com.bitmovin.player.core.time

import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.media.currentTime
import com.bitmovin.player.core.media.millisToSeconds
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

internal class DefaultLiveEdgeProvider(
  private val store: PlayerStore,
  private val exoPlayer: ExoPlayerAdapter,
  private val timeProvider: ClockProvider,
  scopeProvider: ScopeProvider,
  private val playerConfig: PlayerConfig,
) : LiveEdgeProvider {
  /**
   * Stays null until the current session emits its first LiveEdgeState. Until then computeLiveEdge
   * uses the state's own liveEdgePosition.
   */
  private var snapshot: LiveEdgeSnapshot? = null

  private val scope = scopeProvider.createMainScope()

  init {
    var selectionJob: Job? = null
    scope.launch {
      store.playbackState.activeSourceId.flow.collect { sessionId ->
        selectionJob?.cancel()
        // Cleared before the new capture starts, so a snapshot taken for the previous source is
        // not extrapolated for the new one.
        snapshot = null
        selectionJob =
          scope.launch {
            captureLiveEdge(store.get(PlaybackSession::class, sessionId))
          }
      }
    }
  }

  override val liveEdgeTime: Double get() = currentState()?.let { millisToSeconds(computeLiveEdge(it)) } ?: 0.0

  override val relativePosition: Double get() =
    currentState()?.let {
      // This is negative when playback is behind the edge. For example, a position of 50 000 ms
      // with an edge of 60 000 ms gives -10.0 seconds.
      millisToSeconds(exoPlayer.currentPosition - computeLiveEdge(it))
    } ?: 0.0

  override val maxTimeShift: Double get() =
    currentState()
      ?.let {
        if (playerConfig.playbackConfig.isTimeShiftEnabled) {
          it
        } else {
          null
        }
      }
      ?.let {
        millisToSeconds(-it.liveEdgePosition)
      }
      // Only reported when the window reaches at least the configured minimum buffer depth
      ?.takeIf { it <= playerConfig.liveConfig.minTimeShiftBufferDepth }
      ?: 0.0

  override fun dispose() {
    scope.cancel()
  }

  private fun computeLiveEdge(state: LiveEdgeState): Long {
    // Example: a snapshot captured at clock 1 000 ms with an edge of 30 000 ms gives 33 000 ms at
    // clock 4 000 ms, minus the correction.
    val snapshot = snapshot ?: return state.liveEdgePosition
    // Offset calculated from most recent snapshot
    return ((timeProvider.currentTime(state.referenceClock) -
            snapshot.captureTime) + // EdgeTime from most recent snapshot
        snapshot.liveEdge) -
      liveEdgeCorrection(state)
  }

  private suspend fun captureLiveEdge(session: PlaybackSession) {
    // take(1) ends collection after the first LiveEdgeState, so each session is captured once and
    // the job then completes.
    session.liveEdgeState.flow.filterIsInstance<LiveEdgeState>().take(1).collect {
      snapshot = LiveEdgeSnapshot.from(it)
    }
  }

  private fun currentState(): LiveEdgeState? =
    with(store.playbackState.activeSourceId) {
      val currentSession = store.get(PlaybackSession::class, value)
      currentSession.liveEdgeState.value as? LiveEdgeState
    }
}
