// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The period of a progressive file: it keeps what it loads from and answers load errors by its
// policy (retry until the policy's count is reached, then fail playback). Prepared, it fetches the
// file whole through its data source and hands it to androidx.media3's Mp4Extractor, which gives the
// tracks' formats (one track group each) and the duration (told to its listener); a failed fetch is
// its prepare error.
package com.bitmovin.media3.exoplayer.source;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import android.os.SystemClock;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.datasource.DataSourceInputStream;
import com.bitmovin.media3.datasource.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProgressiveMediaPeriod implements MediaPeriod {
    /** The media data type given to the error policy. */
    public static final int DATA_TYPE_MEDIA = 1;

    public final Uri uri;
    public final DataSource dataSource;
    public final MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final Listener listener;
    private TrackGroupArray trackGroups = new TrackGroupArray();
    /** The fetch's failure once it was given up, else null. */
    private IOException prepareError;

    public ProgressiveMediaPeriod(Uri uri, DataSource dataSource, ProgressiveMediaExtractor progressiveMediaExtractor, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, Listener listener, Allocator allocator, String customCacheKey, int continueLoadingCheckIntervalBytes) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.mediaSourceEventDispatcher = mediaSourceEventDispatcher;
        this.listener = listener;
    }

    /** Fetches and reads the file (tried again while onLoadError says so); prepared once it is read. */
    @Override
    public void prepare(Callback callback, long positionUs) {
        for (int errorCount = 1; ; errorCount++) {
            long startMs = SystemClock.elapsedRealtime();
            try {
                readFormats(fetch());
                callback.onPrepared(this);
                return;
            } catch (Exception e) {
                IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                Loader.LoadErrorAction action = onLoadError(new ExtractingLoadable(), SystemClock.elapsedRealtime(), SystemClock.elapsedRealtime() - startMs, error, errorCount);
                if (action.isRetry()) continue;
                if (action.isFatal()) prepareError = error;
                return;
            }
        }
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        if (prepareError != null) throw prepareError;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    private byte[] fetch() throws IOException {
        try {
            dataSource.open(new DataSpec(uri));
            try (InputStream stream = new DataSourceInputStream(dataSource)) {
                return stream.readAllBytes();
            }
        } finally {
            dataSource.close();
        }
    }

    /** Runs the extractor over the file until it has its tracks and seek map (following its seeks). */
    private void readFormats(byte[] data) throws IOException {
        List<TrackGroup> groups = new ArrayList<>();
        long[] durationUs = {C.TIME_UNSET};
        boolean[] done = new boolean[2];
        androidx.media3.extractor.mp4.Mp4Extractor extractor = new androidx.media3.extractor.mp4.Mp4Extractor(androidx.media3.extractor.text.SubtitleParser.Factory.UNSUPPORTED);
        extractor.init(new androidx.media3.extractor.ExtractorOutput() {
            @Override
            public androidx.media3.extractor.TrackOutput track(int id, int type) {
                return new androidx.media3.extractor.TrackOutput() {
                    private final androidx.media3.extractor.DiscardingTrackOutput samples = new androidx.media3.extractor.DiscardingTrackOutput();

                    @Override
                    public void format(androidx.media3.common.Format format) {
                        groups.add(new TrackGroup(Format.fromMedia3(format)));
                    }

                    @Override
                    public int sampleData(androidx.media3.common.DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
                        return samples.sampleData(input, length, allowEndOfInput, sampleDataPart);
                    }

                    @Override
                    public void sampleData(androidx.media3.common.util.ParsableByteArray data, int length, int sampleDataPart) {
                        samples.sampleData(data, length, sampleDataPart);
                    }

                    @Override
                    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
                    }
                };
            }

            @Override
            public void endTracks() {
                done[0] = true;
            }

            @Override
            public void seekMap(androidx.media3.extractor.SeekMap seekMap) {
                durationUs[0] = seekMap.getDurationUs();
                done[1] = true;
            }
        });
        androidx.media3.extractor.PositionHolder seek = new androidx.media3.extractor.PositionHolder();
        androidx.media3.extractor.ExtractorInput input = inputAt(data, 0);
        while (!(done[0] && done[1])) {
            int result = extractor.read(input, seek);
            if (result == androidx.media3.extractor.Extractor.RESULT_END_OF_INPUT) throw new IOException("No MP4 tracks in " + uri);
            if (result == androidx.media3.extractor.Extractor.RESULT_SEEK) input = inputAt(data, seek.position);
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        listener.onSourceInfoRefreshed(durationUs[0], true, false);
    }

    private static androidx.media3.extractor.ExtractorInput inputAt(byte[] data, long position) {
        int[] offset = {(int) position};
        return new androidx.media3.extractor.DefaultExtractorInput((buffer, bufferOffset, length) -> {
            if (offset[0] >= data.length) return androidx.media3.common.C.RESULT_END_OF_INPUT;
            int read = Math.min(length, data.length - offset[0]);
            System.arraycopy(data, offset[0], buffer, bufferOffset, read);
            offset[0] += read;
            return read;
        }, position, data.length);
    }

    public Loader.LoadErrorAction onLoadError(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        return errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(DATA_TYPE_MEDIA) ? Loader.RETRY : Loader.DONT_RETRY_FATAL;
    }

    /** Told of what the period learns of its source: its duration (TIME_UNSET if unknown), seekability and liveness. */
    public interface Listener {
        default void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive) {}
    }

    /** The one load of the period. */
    public static final class ExtractingLoadable {
    }
}
