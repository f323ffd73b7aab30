package com.bitmovin.player.core.track;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

public final class AudioTrackFilterKt {
    public static final boolean isAudioTrack(ExoTrackSelection trackSelection) {
        return hasAudioFormat(trackSelection);
    }

    /**
     * A null sample mime type on the selected format returns false without the prefix check. Only the
     * selected format is checked.
     */
    private static final boolean hasAudioFormat(ExoTrackSelection trackSelection) {
        String str = trackSelection.getSelectedFormat().sampleMimeType;
        return str != null && str.startsWith("audio");
    }
}
