package com.bitmovin.player.core.audio

import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.store.SourceStore
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class PreferredAudioProcessor(
    private val store: SourceStore,
    private val trackSelector: CodecPriorityTrackSelector,
    scopeProvider: ScopeProvider,
) : Disposable {
    private val scope = scopeProvider.createMainScope()

    init {
        scope.launch {
            // Combine emits once both flows have a value and again on every change to either.
            // Selection is therefore invalidated at start and on each change of the selected
            // audio or audio quality.
            combine(
                store.getState().selectedAudio.flow,
                store.getState().audioQuality.flow,
            ) { _, _ ->
            }.collect {
                trackSelector.invalidateSelection()
            }
        }
    }

    override fun dispose() {
        // Cancelling the scope ends the collection, so no invalidation runs after dispose.
        scope.cancel()
    }
}
