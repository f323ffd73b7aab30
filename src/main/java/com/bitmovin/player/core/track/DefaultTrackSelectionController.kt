/*
 * Turns selection requests by id into store actions for one source. Each setter looks the id up
 * among the tracks or qualities the SourceStore currently holds, then dispatches a selection
 * action carrying the object it found. An unknown id makes the setter return without dispatching
 * anything. Audio and subtitle track choices use the remote lists and remote actions while the
 * player store reports a connection, and use the local lists otherwise.
 */
package com.bitmovin.player.core.track

import com.bitmovin.player.core.audio2.AudioQualityDefaults
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.store.availableAudioTracks
import com.bitmovin.player.core.store.subtitleTracks
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getAudioQualities
import com.bitmovin.player.core.track.QualityTrackUtilsKt.getVideoQualities
import com.bitmovin.player.core.video.VideoQualityDefaults

internal class DefaultTrackSelectionController(
    private val sourceId: String,
    private val sourceStore: SourceStore,
) : TrackSelectionController {
    override fun setAudioQuality(qualityId: String) {
        // An id that isAutoTrack recognises maps straight to the AUTO default. Any other id is
        // matched against the qualities of the current track-group period, and a null list or no
        // match ends the call through the elvis return.
        val audioQuality = if (AutoTrackUtilsKt.isAutoTrack(qualityId)) {
            AudioQualityDefaults.AUTO
        } else {
            getAudioQualities(sourceStore.getState(), sourceStore.getState().trackGroupPeriodId.value)?.firstOrNull { it.id == qualityId }
        } ?: return
        sourceStore.dispatch(SourceStoreActions.AudioQualitySelectedAction(sourceId, audioQuality))
    }

    override fun setAudioTrack(trackId: String) {
        val action = if (sourceStore.playerStore.connection.connectionState.value.isConnected()) {
            // The connection state is read at each call, so the same id is looked up in the remote
            // list when connected and in availableAudioTracks otherwise.
            val audioTrack = sourceStore.getState().remoteAudioTracks.value.firstOrNull { it.id == trackId } ?: return
            SourceStoreActions.RemoteAudioTrackSelectedAction(sourceId, audioTrack)
        } else {
            val audioTracks = sourceStore.getState().availableAudioTracks ?: return
            val audioTrack = audioTracks.firstOrNull { it.id == trackId } ?: return
            SourceStoreActions.AudioTrackSelectedAction(sourceId, audioTrack)
        }
        sourceStore.dispatch(action)
    }

    override fun setSubtitleTrack(trackId: String?) {
        val action = if (sourceStore.playerStore.connection.connectionState.value.isConnected()) {
            val remoteSubtitleTrack = sourceStore.getState().remoteSubtitleTracks.value.firstOrNull { it.id == trackId }
            // A null trackId turns subtitles off: the lookup finds nothing and the action is
            // dispatched with a null track. A non-null id that matches nothing returns instead.
            if (trackId != null && remoteSubtitleTrack == null) {
                return
            }
            SourceStoreActions.RemoteSubtitleSelectedAction(sourceId, remoteSubtitleTrack)
        } else {
            val forcedSubtitleTrack = sourceStore.getState().subtitleTracks().firstOrNull { it.id == trackId }
            if (trackId != null && forcedSubtitleTrack == null) {
                return
            }
            SourceStoreActions.ForcedSubtitleSelectedAction(sourceId, forcedSubtitleTrack)
        }
        sourceStore.dispatch(action)
    }

    override fun setVideoQuality(qualityId: String) {
        val videoQuality = if (AutoTrackUtilsKt.isAutoTrack(qualityId)) {
            VideoQualityDefaults.AUTO
        } else {
            getVideoQualities(sourceStore.getState(), sourceStore.getState().trackGroupPeriodId.value)?.firstOrNull { it.id == qualityId }
        } ?: return
        sourceStore.dispatch(SourceStoreActions.VideoQualitySelectedAction(sourceId, videoQuality))
    }
}
