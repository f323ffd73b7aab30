package com.bitmovin.player.core.audio;

import com.bitmovin.media3.common.q1_2;

/**
 * Pairs parsing a format from a string with producing a label for a format.
 */
public interface TrackFormatMapper {
    q1_2 parseFormat(String formatString);

    String formatLabel(q1_2 format);
}
