/*
 * Reacts to changes in the selected subtitle or the audio selections by finding the audio
 * selection for the current period and selecting a forced subtitle in that audio's language. The
 * combine emits a pair of subtitle and audio selection, and selectForcedTrack dispatches a
 * ForcedSubtitleSelectedAction for this source. The collection runs on a main scope created at
 * construction and stops when dispose cancels that scope.
 */
package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.store.subtitleTracks
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class ForcedSubtitleTrackProcessor(
    private val sourceId: String,
    private val store: SourceStore,
    scopeProvider: ScopeProvider,
) : Disposable {
    private val scope = scopeProvider.createMainScope()

    init {
        scope.launch {
            combine(
                store.getState().localSubtitleTrack.flow,
                store.getState().selectedAudio.flow,
            ) { track, selections ->
                // Pair the selected subtitle with the audio selection of the current period
                val currentSourceId = store.getState().trackGroupPeriodId.value
                // If no audio key matches the current period id, key is null, so the lookup yields
                // no selection and nothing is selected.
                val key = store.getState().selectedAudio.value.keys.firstOrNull { it.matchesId(currentSourceId) }
                track to selections[key]
            }.collect { (track, selection) ->
                selectForcedTrack(selection?.audioTrack?.language, track)
            }
        }
    }

    private fun selectForcedTrack(language: String?, track: SubtitleTrack?) {
        // No audio selection or an audio track without a language means there is nothing to match
        // a forced track against.
        if (language == null) return

        // A selected subtitle that doesn't match the audio language is left as it is.
        if (track != null && !SubtitleTrackMatcher.matches(track, language)) return

        // Takes the first forced track whose language equals the audio language exactly; if there
        // is none, nothing is dispatched.
        val forcedTrack = store.getState().subtitleTracks().firstOrNull { it.isForced && it.language == language } ?: return
        store.dispatch(SourceStoreActions.ForcedSubtitleSelectedAction(sourceId, forcedTrack))
    }

    override fun dispose() {
        scope.cancel()
    }
}
