/*
 * Handles the stored preferred audio quality for one source only while the player connection is
 * Disconnected. The constructor starts collecting connection state. On Disconnected, a job
 * collects the source's audio quality flow. It finds the selectedAudio entry whose key matches the
 * current track group period, and it may dispatch an AudioQualityChangedAction. On Connected that
 * job is cancelled, and dispose cancels the whole scope, which stops both collections.
 */
package com.bitmovin.player.core.audio2

import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.connection.ConnectionState
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.StoreActions
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class AutoPreferredAudioQualityProcessor(
  private val sourceId: String,
  private val store: SourceStore,
  scopeProvider: ScopeProvider,
) : Disposable {
  private val scope = scopeProvider.createMainScope()
  /**
   * Holds the local processing started on Disconnected, so that a later Connected can cancel it.
   * It stays null until the first Disconnected.
   */
  private var disconnectJob: Job? = null

  init {
    scope.launch {
      store.playerStore.connection
        .connectionState
        .flow
        .collect(ConnectionStateCollector(this@AutoPreferredAudioQualityProcessor))
    }
  }

  private suspend fun continuouslyProcessLocalPreferredAudio() {
    store
      .getState()
      .audioQuality
      .flow
      .collect { audioQuality ->
        mapToPeriodId()?.let { periodId ->
          updatePreferredAudioIfNecessary(periodId, audioQuality)
        }
      }
  }

  /**
   * Returns the first selectedAudio key that matches the current trackGroupPeriodId. When none
   * matches, the result is null and the emitted quality is ignored.
   */
  private fun mapToPeriodId(): CombinedPeriodId? = store.getState()
    .selectedAudio
    .value
    .keys
    .firstOrNull { it.matchesId(store.getState().trackGroupPeriodId.value) }

  private fun updatePreferredAudioIfNecessary(
    requestedAudioTrackSelectionsKey: CombinedPeriodId,
    audioQuality: AudioQuality
  ) {
    // If the selection map has no entry for this key, nothing is dispatched.
    val selectionState = store.getState().selectedAudio.value[requestedAudioTrackSelectionsKey]
      ?: return
    val storedPreferredAudioQuality = selectionState.preferredAudioQuality

    // Example: an emitted AUTO is always treated as a switch to auto, whatever is stored.
    val isChangedFromManualToAutoPreferredAudioQuality = audioQuality == AudioQualityDefaults.AUTO
    // Example: if the emission equals the stored preferred quality while a combined quality is
    // selected, it counts as a return to auto from the combined selection.
    val isChangedFromCombinedToAutoPreferredAudioQuality = audioQuality == storedPreferredAudioQuality && selectionState.isCombinedAudioQualitySelected

    if (isChangedFromCombinedToAutoPreferredAudioQuality || isChangedFromManualToAutoPreferredAudioQuality) {
      // The dispatch keeps the stored isAuto and preferred quality unchanged. isPreferenceChanged
      // is true only in the AUTO case.
      store.dispatch(
        StoreActions.AudioQualityChangedAction(
          sourceId = sourceId,
          combinedPeriodId = requestedAudioTrackSelectionsKey,
          isAuto = selectionState.isAuto,
          preferredAudioQuality = storedPreferredAudioQuality,
          isPreferenceChanged = isChangedFromManualToAutoPreferredAudioQuality,
        ),
      )
    }
  }

  // Processes the preferred audio quality locally only while disconnected
  private class ConnectionStateCollector(val processor: AutoPreferredAudioQualityProcessor) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
      when (value) {
        // Any state other than Connected or Disconnected is ignored.
        ConnectionState.Connected -> processor.disconnectJob?.cancel()
        ConnectionState.Disconnected -> processor.disconnectJob = processor.scope.launch {
          processor.continuouslyProcessLocalPreferredAudio()
        }

        else -> Unit
      }
    }
  }

  override fun dispose() = scope.cancel()
}
