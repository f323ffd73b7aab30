// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Downloads a DASH or HLS request into the cache: its manifest, then each selected rendition's data as
// the manifest names it: a DASH representation's initialization and every media segment of its
// segment list or template, or a single-segment representation's base url resource; an HLS variant's
// or rendition's media playlist and its segments (stream keys of group 0 variants, 1 audio, 2
// subtitle renditions, as media3's); no stream keys select all of them. The
// segments are fetched on the factory's executor, so its pool bounds how many run at once. Progress
// follows the bytes once every segment's length is known, else the segments done. Removing drops
// the same resources and the manifest from the cache.
package com.bitmovin.media3.exoplayer.offline;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.cache.CacheDataSource;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest;
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifestParser;
import com.bitmovin.media3.exoplayer.dash.manifest.Period;
import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri;
import com.bitmovin.media3.exoplayer.dash.manifest.Representation;
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistParser;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

final class SegmentDownloader implements Downloader {
    private static final long LENGTH_UNSET = -1;
    private final DownloadRequest request;
    private final CacheDataSource.Factory factory;
    private final Executor executor;
    private final List<FutureTask<Void>> tasks = new ArrayList<>();
    private volatile boolean canceled;

    SegmentDownloader(DownloadRequest request, CacheDataSource.Factory factory, Executor executor) {
        this.request = request;
        this.factory = factory;
        this.executor = executor;
    }

    private DataSpec dataSpec(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        if (uri.equals(request.uri)) dataSpec.key = request.customCacheKey;
        return dataSpec;
    }

    private <T> T load(ParsingLoadable.Parser<T> parser, Uri uri) throws IOException {
        try {
            return ParsingLoadable.load(factory.createDataSource(), parser, uri, C.DATA_TYPE_MANIFEST);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /** The uris of the selected renditions' data, the manifest's own read (and cached) on the way. */
    private List<Uri> segments() throws IOException {
        // Every request whose mime type is not HLS is read as a DASH manifest here, while media3
        // gives SmoothStreaming content its own downloader.
        if (!com.bitmovin.media3.common.MimeTypes.APPLICATION_M3U8.equals(request.mimeType)) {
            return segments(load(new DashManifestParser(), request.uri), request.streamKeys);
        }
        HlsPlaylist playlist = load(new HlsPlaylistParser(), request.uri);
        List<Uri> mediaPlaylists = new ArrayList<>();
        if (playlist instanceof HlsMultivariantPlaylist) {
            HlsMultivariantPlaylist multivariant = (HlsMultivariantPlaylist) playlist;
            for (int i = 0; i < multivariant.variants.size(); i++) {
                if (request.streamKeys.isEmpty() || selected(request.streamKeys, 0, 0, i)) mediaPlaylists.add(multivariant.variants.get(i).url);
            }
            List<List<HlsMultivariantPlaylist.Rendition>> renditions = java.util.Arrays.asList(multivariant.audios, multivariant.subtitles);
            for (int g = 0; g < renditions.size(); g++) {
                for (int i = 0; i < renditions.get(g).size(); i++) {
                    Uri url = renditions.get(g).get(i).url;
                    if (url != null && (request.streamKeys.isEmpty() || selected(request.streamKeys, 0, g + 1, i))) mediaPlaylists.add(url);
                }
            }
        } else {
            mediaPlaylists.add(request.uri);
        }
        List<Uri> uris = new ArrayList<>();
        for (Uri mediaPlaylistUri : mediaPlaylists) {
            if (!mediaPlaylistUri.equals(request.uri)) uris.add(mediaPlaylistUri);
            HlsMediaPlaylist mediaPlaylist = (HlsMediaPlaylist) load(new HlsPlaylistParser(), mediaPlaylistUri);
            // Only each segment's own url is queued; media3's HLS downloader also fetches a
            // segment's initialization section and its full-segment encryption key.
            for (HlsMediaPlaylist.Segment segment : mediaPlaylist.segments) {
                uris.add(Uri.parse(androidx.media3.common.util.UriUtil.resolve(mediaPlaylist.baseUri, segment.url)));
            }
        }
        return uris;
    }

    /** The uris of the selected representations' data, in the manifest's order. */
    private static List<Uri> segments(DashManifest manifest, List<StreamKey> streamKeys) {
        List<Uri> uris = new ArrayList<>();
        for (int p = 0; p < manifest.getPeriodCount(); p++) {
            Period period = manifest.getPeriod(p);
            for (int g = 0; g < period.adaptationSets.size(); g++) {
                List<Representation> representations = period.adaptationSets.get(g).representations;
                for (int r = 0; r < representations.size(); r++) {
                    if (streamKeys.isEmpty() || selected(streamKeys, p, g, r)) {
                        addSegments(uris, representations.get(r), manifest.getPeriodDurationUs(p));
                    }
                }
            }
        }
        return uris;
    }

    private static boolean selected(List<StreamKey> streamKeys, int period, int group, int stream) {
        for (StreamKey key : streamKeys) {
            if (key.periodIndex == period && key.groupIndex == group && key.streamIndex == stream) return true;
        }
        return false;
    }

    private static void addSegments(List<Uri> uris, Representation representation, long periodDurationUs) {
        String baseUrl = representation.baseUrls.get(0).url;
        if (representation instanceof Representation.SingleSegmentRepresentation) {
            SegmentBase.SingleSegmentBase base = ((Representation.SingleSegmentRepresentation) representation).segmentBase;
            if (base.initialization != null) uris.add(Uri.parse(base.initialization.resolveUriString(baseUrl)));
            uris.add(Uri.parse(baseUrl));
            return;
        }
        Representation.MultiSegmentRepresentation multi = (Representation.MultiSegmentRepresentation) representation;
        SegmentBase.MultiSegmentBase base = multi.segmentBase;
        RangedUri initialization = base.initialization;
        if (initialization == null && base instanceof SegmentBase.SegmentTemplate
                && ((SegmentBase.SegmentTemplate) base).initializationTemplate != null) {
            initialization = new RangedUri(((SegmentBase.SegmentTemplate) base).initializationTemplate
                    .buildUri(representation.format.id, 0, representation.format.bitrate, 0));
        }
        if (initialization != null) uris.add(Uri.parse(initialization.resolveUriString(baseUrl)));
        long count;
        if (base.segmentTimeline != null) {
            count = base.segmentTimeline.size();
        } else if (base instanceof SegmentBase.SegmentList) {
            count = ((SegmentBase.SegmentList) base).mediaSegments.size();
        } else if (((SegmentBase.SegmentTemplate) base).endNumber != -1) {
            count = ((SegmentBase.SegmentTemplate) base).endNumber - base.startNumber + 1;
        } else if (periodDurationUs != C.TIME_UNSET && base.duration > 0) {
            long segmentUs = base.duration * 1_000_000L / base.timescale;
            count = (periodDurationUs + segmentUs - 1) / segmentUs;
        } else {
            // A template with no end number and no known period duration gives no segments in this
            // stub, so such a download finishes empty, whereas media3's DASH downloader throws for
            // an unbounded segment index.
            count = 0;
        }
        for (long i = 0; i < count; i++) {
            uris.add(Uri.parse(multi.getSegmentUrl(base.startNumber + i).resolveUriString(baseUrl)));
        }
    }

    @Override
    public void download(ProgressListener progressListener) throws IOException, InterruptedException {
        List<Uri> uris = segments();
        AtomicLong bytes = new AtomicLong();
        AtomicLong knownLength = new AtomicLong();
        int[] done = {0, 0};
        Object lock = new Object();
        synchronized (tasks) {
            for (Uri uri : uris) {
                FutureTask<Void> task = new FutureTask<>(() -> {
                    DataSource dataSource = factory.createDataSource();
                    try {
                        long length = dataSource.open(dataSpec(uri));
                        synchronized (lock) {
                            if (length != LENGTH_UNSET) {
                                knownLength.addAndGet(length);
                                done[1]++;
                            }
                        }
                        byte[] buffer = new byte[8192];
                        for (int n; (n = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                            if (canceled) throw new InterruptedException();
                            bytes.addAndGet(n);
                        }
                    } catch (UncheckedIOException e) {
                        throw e.getCause();
                    } finally {
                        dataSource.close();
                    }
                    synchronized (lock) {
                        done[0]++;
                        boolean allKnown = done[1] == uris.size();
                        float percent = allKnown ? bytes.get() * 100f / Math.max(1, knownLength.get()) : done[0] * 100f / uris.size();
                        progressListener.onProgress(allKnown ? knownLength.get() : LENGTH_UNSET, bytes.get(), percent);
                    }
                    return null;
                });
                tasks.add(task);
                executor.execute(task);
            }
        }
        try {
            for (FutureTask<Void> task : tasks) {
                task.get();
            }
        } catch (ExecutionException e) {
            cancel();
            Throwable cause = e.getCause();
            if (cause instanceof InterruptedException) throw (InterruptedException) cause;
            if (cause instanceof IOException) throw (IOException) cause;
            throw new IOException(cause);
        } catch (java.util.concurrent.CancellationException e) {
            throw new InterruptedException();
        }
        progressListener.onProgress(bytes.get(), bytes.get(), 100f);
    }

    @Override
    public void cancel() {
        canceled = true;
        synchronized (tasks) {
            for (FutureTask<Void> task : tasks) task.cancel(false);
        }
    }

    @Override
    public void remove() {
        List<Uri> uris = new ArrayList<>();
        try {
            uris.addAll(segments());
        } catch (IOException | RuntimeException e) {
            // without a manifest only the manifest's own entry is left to remove
        }
        uris.add(request.uri);
        for (Uri uri : uris) {
            factory.getCache().removeResource(factory.getCacheKeyFactory().buildCacheKey(dataSpec(uri)));
        }
    }
}
