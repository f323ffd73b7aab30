package com.bitmovin.player.core.track;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

public final class VideoTrackFilterKt {
    public static final boolean isVideoTrack(ExoTrackSelection trackSelection) {
        return hasVideoFormat(trackSelection);
    }

    /**
     * A null s field on the selected format returns false before kh.m_2.K runs. Only the selected
     * format counts.
     */
    private static final boolean hasVideoFormat(ExoTrackSelection trackSelection) {
        String str = trackSelection.getSelectedFormat().s;
        return str != null && kh.m_2.K(str, "video", false, 2, null);
    }
}
