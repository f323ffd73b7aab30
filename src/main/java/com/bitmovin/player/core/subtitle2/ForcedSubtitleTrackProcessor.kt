package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.loader.matchesId
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.StoreActions2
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
            // Runs again whenever either the selected subtitle or the audio selections change.
            combine(
                store.state.selectedSubtitleTrack.flow,
                store.state.audioSelections.flow,
            ) { track, selections ->
                // Pair the selected subtitle with the audio selection of the current period
                val currentSourceId = store.state.currentSourceId.value
                // Audio selections are keyed per source or period; only the key matching the
                // current source is used. If none matches, key is null.
                val key = store.state.audioSelections.value.keys.firstOrNull { it.matchesId(currentSourceId) }
                track to selections[key]
            }.collect { (track, selection) ->
                selectForcedTrack(selection?.audioTrack?.language, track)
            }
        }
    }

    private fun selectForcedTrack(language: String?, track: SubtitleTrack?) {
        // Without an audio language there is nothing to match a forced track against.
        if (language == null) return

        // A selected subtitle that doesn't match the audio language is left as it is.
        if (track != null && !SubtitleTrackMatcher.matches(track, language)) return

        // Takes the first forced track whose language equals the audio language exactly. If there
        // is none, nothing is dispatched.
        val forcedTrack = store.state.subtitleTracks().firstOrNull { it.isForced && it.language == language } ?: return
        store.dispatch(StoreActions2.ForcedSubtitleSelectedAction(sourceId, forcedTrack))
    }

    override fun dispose() {
        scope.cancel()
    }
}
