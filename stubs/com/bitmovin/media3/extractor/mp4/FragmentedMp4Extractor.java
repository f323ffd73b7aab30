// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads fragmented MP4 (an HLS fMP4 chunk): keeps what it was made with and hands on to androidx.media3's
// FragmentedMp4Extractor, made with its flags, its adjuster's androidx.media3 adjuster, its sideloaded
// track and emsg output (the caption formats are kept, not handed on: the stand-in reads no captions).
package com.bitmovin.media3.extractor.mp4;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.util.TimestampAdjuster;
import com.bitmovin.media3.extractor.Extractor;

import java.util.Collections;
import java.util.List;

public class FragmentedMp4Extractor extends Extractor.Delegating {
    /** Flag: the emsg boxes are output as a metadata track. */
    public static final int FLAG_ENABLE_EMSG_TRACK = androidx.media3.extractor.mp4.FragmentedMp4Extractor.FLAG_ENABLE_EMSG_TRACK;

    public final int flags;
    public final TimestampAdjuster timestampAdjuster;
    public final androidx.media3.extractor.mp4.Track sideloadedTrack;
    public final List<Format> closedCaptionFormats;
    public final androidx.media3.extractor.TrackOutput additionalEmsgTrackOutput;

    public FragmentedMp4Extractor(int flags, TimestampAdjuster timestampAdjuster, androidx.media3.extractor.mp4.Track sideloadedTrack, List<Format> closedCaptionFormats, androidx.media3.extractor.TrackOutput additionalEmsgTrackOutput) {
        super(new androidx.media3.extractor.mp4.FragmentedMp4Extractor(androidx.media3.extractor.text.SubtitleParser.Factory.UNSUPPORTED, flags, timestampAdjuster == null ? null : timestampAdjuster.adjuster, sideloadedTrack, Collections.emptyList(), additionalEmsgTrackOutput));
        this.flags = flags;
        this.timestampAdjuster = timestampAdjuster;
        this.sideloadedTrack = sideloadedTrack;
        this.closedCaptionFormats = closedCaptionFormats;
        this.additionalEmsgTrackOutput = additionalEmsgTrackOutput;
    }
}
