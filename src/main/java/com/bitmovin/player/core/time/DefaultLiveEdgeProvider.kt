package com.bitmovin.player.core.time

import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.media.currentTime
import com.bitmovin.player.core.media.millisToSeconds
import com.bitmovin.player.core.state.PlaybackSession
import com.bitmovin.player.core.state.PlayerStore
import com.bitmovin.player.core.state.collectActiveSessionId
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
  private var snapshot: LiveEdgeSnapshot? = null

  private val scope = scopeProvider.createMainScope()

  init {
    var selectionJob: Job? = null
    scope.launch {
      store.playbackState.collectActiveSessionId { sessionId ->
        selectionJob?.cancel()
        snapshot = null
        selectionJob =
          scope.launch {
            captureLiveEdge(store.getState(PlaybackSession::class, sessionId))
          }
      }
    }
  }

  override fun getLiveLatency(): Double = currentState()?.let { millisToSeconds(computeLiveEdge(it)) } ?: 0.0

  override fun getLiveOffset(): Double =
    currentState()?.let {
      // Position 20000 ms against an edge of 25000 ms gives -5.0.
      millisToSeconds(exoPlayer.currentPosition - computeLiveEdge(it))
    } ?: 0.0

  override fun getMaxTimeShift(): Double =
    currentState()
      ?.let {
        // Reported as 0.0 when time shift is disabled or no live edge state exists.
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
    // Without a snapshot the state's own edge is used; otherwise the captured edge advances by
    // clock time since capture, e.g. edge 10000 ms captured at 5000, now 8000, gives 13000 before
    // correction.
    val snapshot = snapshot ?: return state.liveEdgePosition
    // Offset calculated from most recent snapshot
    return ((timeProvider.currentTime(state.referenceClock) -
            snapshot.captureTime) + // EdgeTime from most recent snapshot
        snapshot.liveEdge) -
      liveEdgeCorrection(state)
  }

  private suspend fun captureLiveEdge(session: PlaybackSession) {
    // Only the first LiveEdgeState of a session is captured; later edges are extrapolated from it.
    session.liveState.flow.filterIsInstance<LiveEdgeState>().take(1).collect {
      snapshot = LiveEdgeSnapshot.from(it)
    }
  }

  private fun currentState(): LiveEdgeState? =
    with(store.playbackState.activeSessionId) {
      val currentSession = store.getState(PlaybackSession::class, value)
      currentSession.liveState.value as? LiveEdgeState
    }
}
