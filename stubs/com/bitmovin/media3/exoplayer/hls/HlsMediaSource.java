// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An HLS source: holds its media item and the DRM session manager it was given; loads nothing.
package com.bitmovin.media3.exoplayer.hls;

import com.bitmovin.media3.common.MediaItem;
import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager;
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider;
import com.bitmovin.media3.exoplayer.source.BaseMediaSource;

public final class HlsMediaSource extends BaseMediaSource {
    private final MediaItem mediaItem;
    private final DrmSessionManager drmSessionManager;

    private HlsMediaSource(MediaItem mediaItem, DrmSessionManager drmSessionManager) {
        this.mediaItem = mediaItem;
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider = mediaItem -> DrmSessionManager.DRM_UNSUPPORTED;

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

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, drmSessionManagerProvider.get(mediaItem));
        }

        private boolean allowChunklessPreparation = true;

        /** Whether tracks may be read off the playlists alone; the stand-in loads no chunk either way. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }
    }
}
