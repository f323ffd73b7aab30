package com.bitmovin.player.core.track

import com.bitmovin.player.core.audio2.AudioQualityDefaults
import com.bitmovin.player.core.connection.isSourceLoaded
import com.bitmovin.player.core.state.SourceStore
import com.bitmovin.player.core.state.StoreActions2
import com.bitmovin.player.core.state.availableAudioQualities
import com.bitmovin.player.core.state.availableAudioTracks
import com.bitmovin.player.core.state.availableSubtitleTracks
import com.bitmovin.player.core.state.availableVideoQualities
import com.bitmovin.player.core.video.VideoQualityDefaults

internal class DefaultTrackSelectionController(
    private val sourceId: String,
    private val sourceStore: SourceStore,
) : TrackSelectionController {
    override fun setAudioQuality(qualityId: String) {
        // The auto id maps to the AUTO default without checking availability. Any other id must
        // match an available quality, or the call does nothing.
        val audioQuality = if (qualityId.isAutoTrack()) {
            AudioQualityDefaults.AUTO
        } else {
            sourceStore.sourceState.availableAudioQualities?.firstOrNull { it.id == qualityId }
        } ?: return
        sourceStore.dispatch(StoreActions2.AudioQualitySelectedAction(sourceId, audioQuality))
    }

    override fun setAudioTrack(trackId: String) {
        // Once the connection reports the source as loaded, the id is looked up in the remote
        // tracks and a remote action is dispatched instead of the local one.
        val action = if (sourceStore.playerState.connectionState.value.isSourceLoaded) {
            val audioTrack = sourceStore.sourceState.remoteAudioTracks.value.firstOrNull { it.id == trackId } ?: return
            StoreActions2.RemoteAudioTrackSelectedAction(sourceId, audioTrack)
        } else {
            val audioTracks = sourceStore.sourceState.availableAudioTracks ?: return
            val audioTrack = audioTracks.firstOrNull { it.id == trackId } ?: return
            StoreActions2.AudioTrackSelectedAction(sourceId, audioTrack)
        }
        sourceStore.dispatch(action)
    }

    override fun setSubtitleTrack(trackId: String?) {
        val action = if (sourceStore.playerState.connectionState.value.isSourceLoaded) {
            val remoteSubtitleTrack = sourceStore.sourceState.remoteSubtitleTracks.value.firstOrNull { it.id == trackId }
            // A null id is always dispatched. A non-null id that matches no remote track is
            // ignored and does not clear the selection.
            if (trackId != null && remoteSubtitleTrack == null) {
                return
            }
            StoreActions2.RemoteSubtitleSelectedAction(sourceId, remoteSubtitleTrack)
        } else {
            // Same rule as the remote case: null is dispatched, and an unmatched non-null id does
            // nothing.
            val forcedSubtitleTrack = sourceStore.sourceState.availableSubtitleTracks.firstOrNull { it.id == trackId }
            if (trackId != null && forcedSubtitleTrack == null) {
                return
            }
            StoreActions2.ForcedSubtitleSelectedAction(sourceId, forcedSubtitleTrack)
        }
        sourceStore.dispatch(action)
    }

    /**
     * Mirrors setAudioQuality. An unknown id is ignored, and auto does not depend on any qualities
     * being available.
     */
    override fun setVideoQuality(qualityId: String) {
        val videoQuality = if (qualityId.isAutoTrack()) {
            VideoQualityDefaults.AUTO
        } else {
            sourceStore.sourceState.availableVideoQualities?.firstOrNull { it.id == qualityId }
        } ?: return
        sourceStore.dispatch(StoreActions2.VideoQualitySelectedAction(sourceId, videoQuality))
    }
}
