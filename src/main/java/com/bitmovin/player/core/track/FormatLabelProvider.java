/*
 * Turns one media3 Format into a label string for that track.
 */
package com.bitmovin.player.core.track;

import com.bitmovin.media3.common.Format;

public interface FormatLabelProvider {
    String getLabel(Format trackFormat);
}
