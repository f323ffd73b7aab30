package com.bitmovin.player.core.hls;

public final class FormatUtils {
    /**
     * The given flags are ORed into the extractor's, so existing flags stay set. For example 2 with 4 gives 6.
     * All other fields are copied unchanged.
     */
    private static final com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor copyWithExtractorFlags(com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor fragmentedExtractor, int extractorFlags) {
        return new com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor(extractorFlags | fragmentedExtractor.flags, fragmentedExtractor.timestampAdjuster, fragmentedExtractor.sideloadedTrack, fragmentedExtractor.closedCaptionFormats, fragmentedExtractor.additionalEmsgTrackOutput);
    }

    public static final com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor withExtractorFlags(com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor fragmentedExtractor, int extractorFlags) {
        return copyWithExtractorFlags(fragmentedExtractor, extractorFlags);
    }
}
