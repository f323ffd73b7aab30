/*
 * Builds progressive media periods whose data source is picked by HTTP request type and whose
 * period object is an ExceptionAwareProgressiveMediaSource. The nested factory creates these
 * sources with its configured extractor, DRM manager, error policy and check interval, and
 * createPeriod then picks a data source, attaches any transfer listener and builds the period.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.media3.exoplayer.source.MediaPeriod
import com.bitmovin.media3.exoplayer.source.MediaSource.MediaPeriodId
import com.bitmovin.media3.exoplayer.source.ProgressiveMediaExtractor
import com.bitmovin.media3.exoplayer.source.ProgressiveMediaSource
import com.bitmovin.media3.exoplayer.upstream.Allocator
import com.bitmovin.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.core.datasource.HttpRequestTypeDataSourceFactory

class ProgressiveSource(
    mediaItem: MediaItem,
    dataSourceFactory: DataSource.Factory,
    progressiveMediaExtractorFactory: ProgressiveMediaExtractor.Factory,
    drmSessionManager: DrmSessionManager,
    loadableLoadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    continueLoadingCheckIntervalBytes: Int,
) : ProgressiveMediaSource(
    mediaItem,
    dataSourceFactory,
    progressiveMediaExtractorFactory,
    drmSessionManager,
    loadableLoadErrorHandlingPolicy,
    continueLoadingCheckIntervalBytes,
) {
    /**
     * Overrides the library factory's source creation so each source it builds is a
     * ProgressiveSource, with a DRM session manager fetched per media item.
     */
    class MediaSourceFactory(
        dataSourceFactory: DataSource.Factory,
    ) : Factory(dataSourceFactory) {
        override fun createMediaSource(mediaItem: MediaItem): ProgressiveMediaSource = ProgressiveSource(
            mediaItem,
            dataSourceFactory,
            progressiveMediaExtractorFactory,
            drmSessionManagerProvider.get(mediaItem),
            loadErrorHandlingPolicy,
            continueLoadingCheckIntervalBytes,
        )
    }

    override fun createPeriod(
        id: MediaPeriodId,
        allocator: Allocator,
        startPositionUs: Long,
    ): MediaPeriod {
        // A request-type-aware factory creates a source tagged MediaProgressive; any other
        // factory, or a null result, falls back to plain createDataSource.
        val createdDataSource = (dataSourceFactory as? HttpRequestTypeDataSourceFactory)
            ?.createForRequestType(HttpRequestType.MediaProgressive)
            ?: dataSourceFactory.createDataSource()
        // The listener is attached only when one is set.
        transferListener?.let { transferListener ->
            createdDataSource.addTransferListener(transferListener)
        }

        // Each call builds a new period with its own data source and extractor, and its event
        // dispatchers are bound to the given period id.
        return ExceptionAwareProgressiveMediaSource(
            localConfiguration.uri,
            createdDataSource,
            progressiveMediaExtractorFactory.createProgressiveMediaExtractor(playerId),
            drmSessionManager,
            createDrmEventDispatcher(id),
            loadableLoadErrorHandlingPolicy,
            createEventDispatcher(id),
            this,
            allocator,
            localConfiguration.customCacheKey,
            continueLoadingCheckIntervalBytes,
        )
    }
}
