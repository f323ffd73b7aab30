/*
 * Builds a map from player audio tracks to their available audio qualities out of media3 track
 * groups. Each non-empty audio group gets an id from the TrackFormatMapper, an AudioTrack built
 * with the source config and a preferred flag, and a quality list from the AudioQualityProvider.
 * Groups whose quality list comes back empty are reported to the deficiency service and left out
 * of the result.
 */
package com.bitmovin.player.core.audio

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Tracks
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.core.audio2.AudioQualityProvider
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.source.SourceProvider

internal class DefaultAudioTrackMapper(
    sourceId: String,
    sourceProvider: SourceProvider,
    private val audioQualityTranslator: AudioQualityProvider,
    private val deficiencyService: DeficiencyService,
    private val audioTrackIdStorage: TrackFormatMapper,
) : AudioQualityMapper {
    /**
     * Read once at construction, so every track built by this mapper uses the config of the source
     * it was created for.
     */
    private val config = sourceProvider.getSource(sourceId).config

    override fun mapAudioQualities(
        trackGroupInfos: List<Tracks.Group>,
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        preferredTrackId: String?,
    ): Map<AudioTrack, List<AudioQuality>> {
        // Only audio groups pass this filter, and only those with at least one track.
        val audioTrackGroups = trackGroupInfos.filter {
            it.type == C.TRACK_TYPE_AUDIO && it.mediaTrackGroup.length > 0
        }

        // Partition puts the pairs with empty quality lists first (discarded) and the rest second,
        // each keeping the group order.
        val (discardedTracks, availableTracks) = audioTrackGroups
            .map { trackGroup ->
                val audioTrackId = audioTrackIdStorage.getTrackGroupId(trackGroup.mediaTrackGroup)
                // Without a preferred label the group's own flag decides
                val isPreferred = if (preferredTrackId != null) {
                    // With a preferred id of "a", only groups whose id equals "a" are preferred;
                    // if none matches, no track is, even a selected one.
                    audioTrackId == preferredTrackId
                } else {
                    trackGroup.isSelected
                }
                val audioTrack = AudioTrackBuilder.createAudioTrack(trackGroup.mediaTrackGroup, config, audioTrackId, isPreferred)
                val audioQualities = audioQualityTranslator.getAudioQualities(trackGroup.mediaTrackGroup, mappedTrackInfo)
                audioTrack to audioQualities
            }
            .partition { (_, audioQualities) -> audioQualities.isEmpty() }

        discardedTracks.forEach { (audioTrack, _) ->
            AudioTrackBuilder.reportFilteredTrack(deficiencyService, audioTrack)
        }

        // As with any toMap, equal AudioTrack keys keep the later quality list.
        return availableTracks.toMap()
    }
}
