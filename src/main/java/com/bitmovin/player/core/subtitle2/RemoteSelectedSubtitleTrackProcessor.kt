/*
 * Keeps the subtitle selection in sync in both directions between the player store and a cast
 * receiver. Player-state messages from the receiver dispatch a RemoteSubtitleSelectedAction for
 * the active source, and NoSubtitleTrack is treated as null. In the other direction, the remote
 * subtitle track of the active source is collected and sent to the receiver with setSubtitle. Both
 * paths share selectedSubtitle, so a track that came from the receiver is not sent back to it.
 */
package com.bitmovin.player.core.subtitle2

import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.event.PrivateCastEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class RemoteSelectedSubtitleTrackProcessor(
    scopeProvider: ScopeProvider,
    private val playerStore: PlayerStore,
    private val castMessagingService: CastMessagingService,
) : Disposable {

    private val scope = scopeProvider.createMainScope()

    private var selectedSubtitle: SubtitleTrack? = null

    private var remoteSelectionJob: Job? = null

    private val playerStateListener = { event: PrivateCastEvent.PlayerState ->
        val playerState = event.playerState
        val subtitleTrack = playerState.subtitle?.takeIf { it != NoSubtitleTrack }

        if (subtitleTrack != selectedSubtitle) {
            // Recorded before the dispatch, so that when the store emits this track, the collector
            // sees it equal selectedSubtitle and does not echo it to the receiver.
            selectedSubtitle = subtitleTrack
            playerStore.dispatch(
                SourceStoreActions.RemoteSubtitleSelectedAction(
                    sourceId = playerStore.playbackState.activeSourceId.value,
                    track = subtitleTrack,
                ),
            )
        }
    }

    init {
        castMessagingService.addListener(PrivateCastEvent.PlayerState::class, playerStateListener)
        scope.launch {
            continuouslySelectActiveSubtitleOnRemoteDevice()
        }
    }

    private suspend fun continuouslySelectActiveSubtitleOnRemoteDevice() {
        playerStore.playbackState.activeSourceId.flow.collect { sourceId ->
            remoteSelectionJob?.cancel()
            // The previous job is cancelled first, so only the currently active source's subtitle
            // track is forwarded to the receiver.
            remoteSelectionJob = scope.launch {
                playerStore.get(PlaybackSession::class, sourceId).remoteSubtitleTrack.flow.collect { track ->
                    if (track != selectedSubtitle) {
                        castMessagingService.setSubtitle(track?.id)
                    }
                }
            }
        }
    }

    override fun dispose() {
        castMessagingService.removeListener(playerStateListener)
        scope.cancel()
    }
}
