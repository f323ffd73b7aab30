package com.bitmovin.player.core.audio;

import com.bitmovin.media3.common.Tracks;
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector;
import com.bitmovin.player.api.media.audio.AudioTrack;
import com.bitmovin.player.api.media.audio.quality.AudioQuality;

import java.util.List;
import java.util.Map;

/**
 * Implementations decide how trackSelection and label shape the result; this interface places no
 * rule on them.
 */
public interface AudioQualityMapper {
    /**
     * Maps the given groups of tracks to [AudioTrack]s and their [AudioQuality]s.
     *
     * @param trackGroups The given groups of tracks.
     *
     * @return A map of [AudioTrack]s and their corresponding list of [AudioQuality]s.
     */
    Map<AudioTrack, List<AudioQuality>> mapAudioQualities(
            List<Tracks.Group> trackGroups,
            MappingTrackSelector.MappedTrackInfo trackSelection,
            String label
    );
}
