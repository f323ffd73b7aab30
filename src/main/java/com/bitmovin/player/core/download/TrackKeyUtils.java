/*
 * Converts a media3 StreamKey into an OfflineOptionKey by copying its period, group and stream
 * indices in that order. The public method only delegates to the private one.
 */
package com.bitmovin.player.core.download;

import com.bitmovin.media3.common.StreamKey;

public final class TrackKeyUtils {
    private static final OfflineOptionKey createTrackKey(StreamKey streamKey) {
        return new OfflineOptionKey(streamKey.periodIndex, streamKey.groupIndex, streamKey.streamIndex);
    }

    public static final OfflineOptionKey toTrackKey(StreamKey streamKey) {
        return createTrackKey(streamKey);
    }
}
