package com.bitmovin.player.core.audio;

import com.bitmovin.media3.common.TrackGroup;

/**
 * Pairs parsing a format from a string with producing a label for a format.
 */
public interface TrackFormatMapper {
    TrackGroup parseFormat(String formatString);

    String formatLabel(TrackGroup format);
}
