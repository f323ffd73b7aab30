// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Picks the chunks of one variant group. The stand-in loads one: where its wrapper needs the formats of
// the media (a playlist that does not name its codecs), the first segment of the first playlist,
// whose extractor the extractor factory makes off its first bytes.
package com.bitmovin.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.util.UriUtil;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistTracker;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.extractor.DefaultExtractorInput;
import com.bitmovin.media3.extractor.ExtractorInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HlsChunkSource {
    public final Uri[] playlistUrls;
    public final Format[] playlistFormats;
    /** The data source of the group's media chunks. */
    public final DataSource mediaDataSource;
    private final HlsExtractorFactory extractorFactory;
    private final HlsPlaylistTracker playlistTracker;
    private final TimestampAdjusterProvider timestampAdjusterProvider;
    private final List<Format> muxedCaptionFormats;
    private final PlayerId playerId;

    public HlsChunkSource(HlsExtractorFactory extractorFactory, HlsPlaylistTracker playlistTracker, Uri[] playlistUrls, Format[] playlistFormats, HlsDataSourceFactory dataSourceFactory, TransferListener mediaTransferListener, TimestampAdjusterProvider timestampAdjusterProvider, long timestampAdjusterInitializationTimeoutMs, List<Format> muxedCaptionFormats, PlayerId playerId, CmcdConfiguration cmcdConfiguration) {
        this.playlistUrls = playlistUrls;
        this.playlistFormats = playlistFormats;
        this.mediaDataSource = dataSourceFactory.createDataSource(C.DATA_TYPE_MEDIA);
        this.extractorFactory = extractorFactory;
        this.playlistTracker = playlistTracker;
        this.timestampAdjusterProvider = timestampAdjusterProvider;
        this.muxedCaptionFormats = muxedCaptionFormats;
        this.playerId = playerId;
    }

    /**
     * The stand-in's own: the formats of the tracks of the first playlist's first segment (none for a
     * playlist without segments), as the extractor that the factory makes for it reads them.
     */
    public List<Format> loadFirstSegmentFormats() throws IOException {
        HlsMediaPlaylist playlist = playlistTracker.getPlaylistSnapshot(playlistUrls[0], true);
        playlistTracker.maybeThrowPlaylistRefreshError(playlistUrls[0]);
        List<Format> formats = new ArrayList<>();
        if (playlist.segments.isEmpty()) return formats;
        Uri uri = UriUtil.resolveToUri(playlist.baseUri, playlist.segments.get(0).url);
        try {
            mediaDataSource.open(new DataSpec(uri));
            ExtractorInput input = new DefaultExtractorInput(mediaDataSource::read, 0, -1);
            BundledHlsMediaChunkExtractor extractor = extractorFactory.createExtractor(uri, playlistFormats[0], muxedCaptionFormats, timestampAdjusterProvider.getAdjuster(0), mediaDataSource.getResponseHeaders(), input, playerId);
            extractor.init(new FormatOutput(formats));
            while (extractor.read(input)) {
                // Read to the segment's end: each track's format comes with its first sample.
            }
        } finally {
            mediaDataSource.close();
        }
        return formats;
    }

    /** Keeps the format of each track that the extractor outputs and skips the samples. */
    private static final class FormatOutput implements androidx.media3.extractor.ExtractorOutput {
        private final List<Format> formats;

        FormatOutput(List<Format> formats) {
            this.formats = formats;
        }

        @Override
        public androidx.media3.extractor.TrackOutput track(int id, int type) {
            return new androidx.media3.extractor.TrackOutput() {
                private boolean formatKept;

                @Override
                public void format(androidx.media3.common.Format format) {
                    if (!formatKept) formats.add(Format.fromMedia3(format));
                    formatKept = true;
                }

                @Override
                public int sampleData(androidx.media3.common.DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
                    return input.read(new byte[length], 0, length);
                }

                @Override
                public void sampleData(androidx.media3.common.util.ParsableByteArray data, int length, int sampleDataPart) {
                    data.skipBytes(length);
                }

                @Override
                public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
                }
            };
        }

        @Override
        public void endTracks() {
        }

        @Override
        public void seekMap(androidx.media3.extractor.SeekMap seekMap) {
        }
    }
}
