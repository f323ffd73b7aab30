/*
 * Keeps the selected audio track in step in both directions between the local store and a cast
 * receiver. Player-state messages from the receiver update a cached track and dispatch a selection
 * action for the active source. A child job watches the active session's remote track and sends
 * changes to the receiver only when they differ from that cache, so the receiver's own choice is
 * not echoed back.
 */
package com.bitmovin.player.core.audio

import com.bitmovin.player.api.media.audio.AudioTrack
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

internal class RemoteSelectedAudioTrackProcessor(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val castMessagingService: CastMessagingService,
) : Disposable {
    private val scope = scopeProvider.createMainScope()
    private var selectedAudioTrack: AudioTrack? = null
    private var audioTrackSyncJob: Job? = null

    private val playerStateListener = { event: PrivateCastEvent.PlayerState ->
        if (event.playerState.audio != selectedAudioTrack) {
            // Set before the dispatch so the resulting store change already matches the cache and
            // is not sent back.
            selectedAudioTrack = event.playerState.audio
            store.dispatch(
                SourceStoreActions.RemoteAudioTrackSelectedAction(store.playbackState.activeSourceId.value, selectedAudioTrack),
            )
        }
    }

    init {
        castMessagingService.subscribe(PrivateCastEvent.PlayerState::class, playerStateListener)

        scope.launch {
            continuouslySelectActiveAudioTrackOnRemoteDevice()
        }
    }

    private suspend fun continuouslySelectActiveAudioTrackOnRemoteDevice() {
        // Restart the audio track sync whenever the active session changes
        store.playbackState.activeSourceId.flow.collect { sessionId ->
            audioTrackSyncJob?.cancel()
            // The previous job is cancelled first, so only the current session's track flow calls
            // setAudio.
            audioTrackSyncJob = scope.launch {
                val activeSession = store.get(PlaybackSession::class, sessionId)
                activeSession.remoteAudioTrack.flow.collect { audioTrack ->
                    if (audioTrack != selectedAudioTrack) {
                        castMessagingService.setAudio(audioTrack?.id)
                    }
                }
            }
        }
    }

    override fun dispose() {
        castMessagingService.unsubscribe(playerStateListener)
        // Cancelling the scope also stops the sync job, which was launched in it.
        scope.cancel()
    }
}
