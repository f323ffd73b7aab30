package com.bitmovin.player.core.track;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

public final class AudioTrackFilterKt {
    public static final boolean isAudioTrack(ExoTrackSelection trackSelection) {
        return hasAudioFormat(trackSelection);
    }

    /**
     * A null s field on the selected format returns false without calling kh.m_2.K. Only the
     * selected format is checked.
     */
    private static final boolean hasAudioFormat(ExoTrackSelection trackSelection) {
        String str = trackSelection.getSelectedFormat().s;
        return str != null && kh.m_2.K(str, "audio", false, 2, null);
    }
}
