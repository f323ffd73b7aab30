// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A progressive file: holds its media item and what its periods load with; the engine opens the
// fields that media3 keeps private, so the library's own subclass builds its periods.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.TransferListener;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider;
import com.bitmovin.media3.exoplayer.upstream.Allocator;
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public class ProgressiveMediaSource extends BaseMediaSource implements ProgressiveMediaPeriod.Listener {
    private final MediaItem mediaItem;
    protected final MediaItem.LocalConfiguration localConfiguration;
    protected final DataSource.Factory dataSourceFactory;
    protected final ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory;
    protected final DrmSessionManager drmSessionManager;
    protected final LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy;
    protected final int continueLoadingCheckIntervalBytes;
    /** Set when the engine prepares the source; none before. */
    protected TransferListener transferListener;

    protected ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory, ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory, DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy, int continueLoadingCheckIntervalBytes) {
        this.mediaItem = mediaItem;
        this.localConfiguration = mediaItem.localConfiguration;
        this.dataSourceFactory = dataSourceFactory;
        this.progressiveMediaExtractorFactory = progressiveMediaExtractorFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadableLoadErrorHandlingPolicy = loadableLoadErrorHandlingPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** As media3: a placeholder window until the period has read the file. */
    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        transferListener = mediaTransferListener;
        refreshSourceInfo(new SingleWindowTimeline(mediaItem, com.bitmovin.media3.common.C.TIME_UNSET, true));
    }

    /** The file's duration, read by its period, is its window's. */
    @Override
    public void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive) {
        refreshSourceInfo(new SingleWindowTimeline(mediaItem, durationUs, false));
    }

    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return new ProgressiveMediaPeriod(localConfiguration.uri, dataSourceFactory.createDataSource(), progressiveMediaExtractorFactory.createProgressiveMediaExtractor(getPlayerId()), drmSessionManager, createDrmEventDispatcher(id), loadableLoadErrorHandlingPolicy, createEventDispatcher(id), this, allocator, localConfiguration.customCacheKey, continueLoadingCheckIntervalBytes);
    }

    public static class Factory {
        protected final DataSource.Factory dataSourceFactory;
        protected ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory = playerId -> new ProgressiveMediaExtractor() {};
        protected DrmSessionManagerProvider drmSessionManagerProvider = mediaItem -> DrmSessionManager.DRM_UNSUPPORTED;
        /** Three tries before a load error counts, as the engine's default policy. */
        protected LoadErrorHandlingPolicy loadErrorHandlingPolicy = dataType -> 3;
        /** The engine's default: 1 MiB between checks whether loading goes on. */
        protected int continueLoadingCheckIntervalBytes = 1024 * 1024;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, progressiveMediaExtractorFactory, drmSessionManagerProvider.get(mediaItem), loadErrorHandlingPolicy, continueLoadingCheckIntervalBytes);
        }
    }
}
