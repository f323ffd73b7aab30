package com.bitmovin.player.core.track;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

public final class VideoTrackFilterKt {
    public static final boolean isVideoTrack(ExoTrackSelection trackSelection) {
        return hasVideoFormat(trackSelection);
    }

    /**
     * A null sample mime type on the selected format returns false before the prefix check. Only the selected
     * format counts.
     */
    private static final boolean hasVideoFormat(ExoTrackSelection trackSelection) {
        String str = trackSelection.getSelectedFormat().sampleMimeType;
        return str != null && str.startsWith("video");
    }
}
