package com.bitmovin.player.core.audio2;

import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector;
import com.bitmovin.player.api.media.audio.quality.AudioQuality;

import java.util.List;

/**
 * Provides access to available audio qualities.
 */
public interface AudioQualityProvider {
    /**
     * Returns the list of available audio qualities for the given track groups and selection.
     *
     * @param trackGroups The track groups to get audio qualities from.
     * @param selection The track selection info.
     * @return The list of available audio qualities.
     */
    List<AudioQuality> getAudioQualities(TrackGroup trackGroups, MappingTrackSelector.MappedTrackInfo selection);
}
