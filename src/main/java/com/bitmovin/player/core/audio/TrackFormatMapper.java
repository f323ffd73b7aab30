package com.bitmovin.player.core.audio;

import com.bitmovin.media3.common.TrackGroup;

/**
 * Pairs finding a track group by its id with giving a track group its id.
 */
public interface TrackFormatMapper {
    TrackGroup findTrackGroup(String trackGroupId);

    String getTrackGroupId(TrackGroup trackGroup);
}
