package com.bitmovin.player.core.audio;

import com.bitmovin.media3.common.Format;

/**
 * Pairs parsing a format from a string with producing a label for a format.
 */
public interface TrackFormatMapper {
    Format parseFormat(String formatString);

    String formatLabel(Format format);
}
