package com.bitmovin.player.core.hls;

public final class FormatUtils {
    /**
     * The given bits are ORed into a, so existing bits stay set. For example a=2 with i=4 gives 6.
     * All other fields are copied unchanged.
     */
    private static final com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor copyWithRoleFlags(com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor mediaFormat, int i) {
        return new com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor(i | mediaFormat.flags, mediaFormat.timestampAdjuster, mediaFormat.sideloadedTrack, mediaFormat.closedCaptionFormats, mediaFormat.additionalEmsgTrackOutput);
    }

    public static final com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor withRoleFlags(com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor mediaFormat, int i) {
        return copyWithRoleFlags(mediaFormat, i);
    }
}
