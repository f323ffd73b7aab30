// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Loads the chunks of one variant group through its chunk source and decides on failed loads:
// retried as the error policy says, then fatal. Its track groups come from the multivariant playlist
// or, where that does not name the codecs, from the media of the chunk source's first segment.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.source.SequenceableLoader;
import com.bitmovin.media3.exoplayer.source.TrackGroupArray;
import com.bitmovin.media3.exoplayer.source.chunk.Chunk;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.bitmovin.media3.exoplayer.upstream.Loader;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HlsSampleStreamWrapper implements SequenceableLoader {
    public final String uid;
    public final int trackType;
    public final HlsChunkSource chunkSource;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    public HlsSampleStreamWrapper(String uid, int trackType, Callback callback, HlsChunkSource chunkSource, Map<String, DrmInitData> overridingDrmInitData, Allocator allocator, long positionUs, Format muxedAudioFormat, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher mediaSourceEventDispatcher, int metadataType) {
        this.uid = uid;
        this.trackType = trackType;
        this.chunkSource = chunkSource;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    /** The wrapper's track type (a C.TRACK_TYPE_*). */
    public int getPrimaryTrackType() {
        return trackType;
    }

    public Loader.LoadErrorAction onLoadError(Chunk chunk, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        return errorCount < loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA) ? Loader.RETRY : Loader.DONT_RETRY_FATAL;
    }

    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    /** Prepared with the track groups that the multivariant playlist gives (chunkless preparation). */
    public void prepareWithMultivariantPlaylistInfo(TrackGroup[] trackGroups, int primaryTrackGroupIndex) {
        this.trackGroups = new TrackGroupArray(trackGroups);
    }

    /**
     * Prepared from the media: of the formats of the first segment's tracks, the primary one (video,
     * else audio, else the first) gives a group of one track per playlist of the chunk source, with
     * the playlist's format info; each other one a group of its own.
     */
    public void continuePreparing() throws IOException {
        List<Format> formats = chunkSource.loadFirstSegmentFormats();
        int primary = 0;
        for (int i = 1; i < formats.size(); i++) {
            if (rank(formats.get(i)) < rank(formats.get(primary))) primary = i;
        }
        TrackGroup[] groups = new TrackGroup[formats.size()];
        for (int i = 0; i < groups.length; i++) {
            Format[] tracks = {formats.get(i)};
            if (i == primary) {
                tracks = new Format[chunkSource.playlistFormats.length];
                for (int j = 0; j < tracks.length; j++) {
                    tracks[j] = formats.get(i).withManifestFormatInfo(chunkSource.playlistFormats[j]);
                }
            }
            groups[i] = new TrackGroup(tracks);
        }
        trackGroups = new TrackGroupArray(groups);
    }

    private static int rank(Format format) {
        int type = androidx.media3.common.MimeTypes.getTrackType(format.sampleMimeType);
        return type == C.TRACK_TYPE_VIDEO ? 0 : type == C.TRACK_TYPE_AUDIO ? 1 : 2;
    }

    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    /** Told when the wrapper is prepared; the stand-in's wrappers are prepared at once. */
    public interface Callback {
    }
}
