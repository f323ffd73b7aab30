// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The engine's HLS extractor factory: the file types that the chunk's format, response headers and uri
// name are tried first, then the default order, and the first extractor whose sniff succeeds reads the
// chunk; where none does, the first of the named types (else TS). As the engine does, it opens to
// subclasses what media3 keeps private. The stand-in makes the fMP4, TS, ADTS and MP3 extractors
// (handing on to androidx.media3's), so those are its default order.
package com.bitmovin.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.FileTypes;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.util.Assertions;
import com.bitmovin.media3.common.util.TimestampAdjuster;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.extractor.Extractor;
import com.bitmovin.media3.extractor.ExtractorInput;
import com.bitmovin.media3.extractor.mp4.FragmentedMp4Extractor;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DefaultHlsExtractorFactory implements HlsExtractorFactory {
    protected static final List<Integer> DEFAULT_EXTRACTOR_ORDER = Arrays.asList(FileTypes.MP4, FileTypes.TS, FileTypes.ADTS, FileTypes.MP3);

    @Override
    public BundledHlsMediaChunkExtractor createExtractor(Uri uri, Format format, List<Format> muxedCaptionFormats, TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders, ExtractorInput sniffingExtractorInput, PlayerId playerId) throws IOException {
        int[] inferred = {com.bitmovin.media3.common.FileTypes.inferFileTypeFromMimeType(format.sampleMimeType), com.bitmovin.media3.common.FileTypes.inferFileTypeFromResponseHeaders(responseHeaders), com.bitmovin.media3.common.FileTypes.inferFileTypeFromUri(uri)};
        List<Integer> order = new ArrayList<>();
        for (int fileType : inferred) addFileTypeIfValidAndNotPresent(fileType, order);
        for (int fileType : DEFAULT_EXTRACTOR_ORDER) addFileTypeIfValidAndNotPresent(fileType, order);
        Extractor fallback = null;
        sniffingExtractorInput.resetPeekPosition();
        for (int fileType : order) {
            Extractor extractor = Assertions.checkNotNull(createExtractorByFileType(fileType, format, muxedCaptionFormats, timestampAdjuster));
            if (sniffQuietly(extractor, sniffingExtractorInput)) {
                return new BundledHlsMediaChunkExtractor(extractor, format, timestampAdjuster);
            }
            if (fallback == null && (fileType == inferred[0] || fileType == inferred[1] || fileType == inferred[2] || fileType == FileTypes.TS)) {
                fallback = extractor;
            }
        }
        return new BundledHlsMediaChunkExtractor(Assertions.checkNotNull(fallback), format, timestampAdjuster);
    }

    /** Adds a type of the default order that is not listed yet. */
    protected static void addFileTypeIfValidAndNotPresent(int fileType, List<Integer> fileTypes) {
        if (DEFAULT_EXTRACTOR_ORDER.contains(fileType) && !fileTypes.contains(fileType)) {
            fileTypes.add(fileType);
        }
    }

    /** Whether the extractor recognizes the input; the input's peek position is reset either way. */
    protected static boolean sniffQuietly(Extractor extractor, ExtractorInput input) throws IOException {
        try {
            return extractor.sniff(input);
        } catch (EOFException e) {
            return false;
        } finally {
            input.resetPeekPosition();
        }
    }

    /**
     * The extractor of a file type, null for one the stand-in does not make. An fMP4 extractor outputs
     * the chunk's emsg boxes as a track (the engine does for a variant's chunks; the stand-in's formats
     * say nothing of that, so for every chunk).
     */
    protected Extractor createExtractorByFileType(int fileType, Format format, List<Format> muxedCaptionFormats, TimestampAdjuster timestampAdjuster) {
        switch (fileType) {
            case FileTypes.MP4:
                return new FragmentedMp4Extractor(FragmentedMp4Extractor.FLAG_ENABLE_EMSG_TRACK, timestampAdjuster, null, muxedCaptionFormats, null);
            case FileTypes.TS:
                return new Extractor.Delegating(new androidx.media3.extractor.ts.TsExtractor(androidx.media3.extractor.ts.TsExtractor.MODE_HLS, timestampAdjuster.adjuster, new androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory()));
            case FileTypes.ADTS:
                return new Extractor.Delegating(new androidx.media3.extractor.ts.AdtsExtractor());
            case FileTypes.MP3:
                return new Extractor.Delegating(new androidx.media3.extractor.mp3.Mp3Extractor());
            default:
                return null;
        }
    }
}
