// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS source: on preparation it loads its playlist through its HLS data sources (the multivariant
// playlist and its first variant's media playlist, or a media playlist alone) and refreshes its
// timeline from the media playlist: its duration, ended where it has its end tag, else a live window
// of the segments it lists. A failed load is kept and thrown from maybeThrowSourceInfoRefreshError. The
// item's stream keys (offline playback) keep its multivariant playlist to the variants and renditions
// they name, as media3's filtering playlist parser.
// Its periods are made by its media period factory (the stand-in's hook: the engine's own period
// unless the factory is given another), with the source's extractor factory.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.analytics.PlayerId;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider;
import com.bitmovin.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistParser;
import com.bitmovin.media3.exoplayer.hls.playlist.HlsPlaylistTracker;
import com.bitmovin.media3.exoplayer.offline.FilteringManifestParser;
import com.bitmovin.media3.exoplayer.source.BaseMediaSource;
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoaderFactory;
import com.bitmovin.media3.exoplayer.source.MediaPeriod;
import com.bitmovin.media3.exoplayer.source.MediaSourceEventListener;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.CmcdConfiguration;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public final class HlsMediaSource extends BaseMediaSource {
    /** The metadata type of ID3 tags in the segments, the engine's default. */
    public static final int METADATA_TYPE_ID3 = 1;

    private final MediaItem mediaItem;
    private final DrmSessionManager drmSessionManager;
    private final HlsDataSourceFactory dataSourceFactory;
    private final HlsExtractorFactory extractorFactory;
    private final MediaPeriodFactory mediaPeriodFactory;
    private final boolean allowChunklessPreparation;
    private final CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory = new CompositeSequenceableLoaderFactory() { };
    /** Three tries before a load error counts, as the engine's default policy. */
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy = dataType -> 3;
    private DefaultHlsPlaylistTracker playlistTracker;
    private TransferListener mediaTransferListener;
    private IOException playlistLoadError;

    private HlsMediaSource(MediaItem mediaItem, DrmSessionManager drmSessionManager, HlsDataSourceFactory dataSourceFactory, HlsExtractorFactory extractorFactory, MediaPeriodFactory mediaPeriodFactory, boolean allowChunklessPreparation) {
        this.mediaItem = mediaItem;
        this.drmSessionManager = drmSessionManager;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorFactory = extractorFactory;
        this.mediaPeriodFactory = mediaPeriodFactory;
        this.allowChunklessPreparation = allowChunklessPreparation;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        this.mediaTransferListener = mediaTransferListener;
        playlistTracker = new DefaultHlsPlaylistTracker(dataSourceFactory, new FilteringManifestParser<>(new HlsPlaylistParser(), mediaItem.localConfiguration.streamKeys));
        playlistLoadError = null;
        HlsMediaPlaylist playlist;
        try {
            playlist = playlistTracker.start(mediaItem.localConfiguration.uri);
        } catch (IOException e) {
            playlistLoadError = e;
            return;
        }
        refreshSourceInfo(new HlsTimeline(mediaItem, new HlsManifest(playlistTracker.getMultivariantPlaylist(), playlist)));
    }

    /** The playlist's load error, once the load failed. */
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (playlistLoadError != null) throw playlistLoadError;
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return mediaPeriodFactory.createMediaPeriod(extractorFactory, playlistTracker, dataSourceFactory, mediaTransferListener, null, drmSessionManager, createDrmEventDispatcher(id), loadErrorHandlingPolicy, createEventDispatcher(id), allocator, compositeSequenceableLoaderFactory, allowChunklessPreparation, METADATA_TYPE_ID3, false, getPlayerId(), 0);
    }

    /** The stand-in's hook: makes the period of an HLS source, with the arguments of media3's HlsMediaPeriod in order. */
    public interface MediaPeriodFactory {
        HlsMediaPeriod createMediaPeriod(HlsExtractorFactory extractorFactory, HlsPlaylistTracker playlistTracker, HlsDataSourceFactory dataSourceFactory, TransferListener mediaTransferListener, CmcdConfiguration cmcdConfiguration, DrmSessionManager drmSessionManager, DrmSessionEventListener.EventDispatcher drmEventDispatcher, LoadErrorHandlingPolicy loadErrorHandlingPolicy, MediaSourceEventListener.EventDispatcher eventDispatcher, Allocator allocator, CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory, boolean allowChunklessPreparation, int metadataType, boolean useSessionKeys, PlayerId playerId, long timestampAdjusterInitializationTimeoutMs);
    }

    /**
     * The one window of one period of an HLS source, with the manifest of its playlists: the media
     * playlist's duration; a playlist without its end tag is live (the item's live configuration), its
     * window starts at its program date time, where it gives one, and playback starts the item's
     * target offset (else three target durations, as media3) before its end.
     */
    private static final class HlsTimeline extends SingleWindowTimeline {
        private final MediaItem mediaItem;
        private final HlsManifest manifest;

        HlsTimeline(MediaItem mediaItem, HlsManifest manifest) {
            super(mediaItem, manifest.mediaPlaylist.durationUs, false);
            this.mediaItem = mediaItem;
            this.manifest = manifest;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            super.getWindow(windowIndex, window);
            HlsMediaPlaylist playlist = manifest.mediaPlaylist;
            window.manifest = manifest;
            window.windowStartTimeMs = playlist.startTimeUs == C.TIME_UNSET ? C.TIME_UNSET : playlist.startTimeUs / 1000;
            window.liveConfiguration = playlist.hasEndTag ? null : mediaItem.liveConfiguration;
            if (window.liveConfiguration != null) {
                long offsetUs = window.liveConfiguration.targetOffsetMs != C.TIME_UNSET ? window.liveConfiguration.targetOffsetMs * 1000 : 3 * playlist.targetDurationUs;
                window.defaultPositionUs = Math.max(0, playlist.durationUs - offsetUs);
            }
            return window;
        }
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider = mediaItem -> DrmSessionManager.DRM_UNSUPPORTED;
        private HlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
        private MediaPeriodFactory mediaPeriodFactory = HlsMediaPeriod::new;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.hlsDataSourceFactory = dataType -> dataSourceFactory.createDataSource();
        }

        /** The data sources of each data type come from the given factory. */
        public final HlsDataSourceFactory hlsDataSourceFactory;

        public Factory(HlsDataSourceFactory hlsDataSourceFactory) {
            this.dataSourceFactory = null;
            this.hlsDataSourceFactory = hlsDataSourceFactory;
        }

        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        /** The factory of the extractors of the sources' media chunks. */
        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        /** The stand-in's hook: what makes the sources' periods. */
        public Factory setMediaPeriodFactory(MediaPeriodFactory mediaPeriodFactory) {
            this.mediaPeriodFactory = mediaPeriodFactory;
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, drmSessionManagerProvider.get(mediaItem), hlsDataSourceFactory, extractorFactory, mediaPeriodFactory, allowChunklessPreparation);
        }

        private boolean allowChunklessPreparation = true;

        /** Whether tracks may be read off the multivariant playlist alone, where it names the codecs. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }
    }
}
