/*
 * Creates downloaders for one piece of offline content. Requests whose mime type is WebVTT go to a
 * WebVttDownloader that takes its cues from the content. All other requests go to the default
 * media3 downloaders. Both kinds read through one CacheDataSource.Factory that createBuilder
 * builds over the given cache and upstream source. When the content has a resource identifier
 * callback, that callback sets the cache keys.
 */
package com.bitmovin.player.core.download2

import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.offline.DefaultDownloaderFactory
import com.bitmovin.media3.exoplayer.offline.DownloadRequest
import com.bitmovin.media3.exoplayer.offline.Downloader
import com.bitmovin.player.core.media.MediaFormat
import com.bitmovin.player.core.offline.createResourceIdentifierResolver
import com.bitmovin.player.core.offline.getCueSource
import com.bitmovin.player.core.subtitle.WebVttDownloader
import com.bitmovin.player.offline.OfflineContent
import java.util.concurrent.Executor
import com.bitmovin.media3.datasource.cache.Cache
import com.bitmovin.media3.datasource.cache.CacheDataSource

/**
 * DownloaderFactory for creating downloaders that can also download WebVTT subtitles.
 */
internal class WebVttAwareDownloaderFactory(
    private val offlineContent: OfflineContent,
    private val cache: Cache,
    private val upstreamDataSourceFactory: DataSource.Factory,
    executor: Executor
) : DefaultDownloaderFactory(createBuilder(offlineContent, cache, upstreamDataSourceFactory), executor) {
    /**
     * Only an exact match with the WebVTT mime type string takes the subtitle path. A null or
     * different mime type falls through to the base factory.
     */
    override fun createDownloader(request: DownloadRequest): Downloader =
        if (request.mimeType == MediaFormat.MediaTypeKind.WebVtt.mimeType) {
            WebVttDownloader(
                request.uri,
                offlineContent.getCueSource(),
                cacheDataSourceFactory
            )
        } else {
            super.createDownloader(request)
        }

    companion object {
        private fun createBuilder(
            offlineContent: OfflineContent,
            cache: Cache,
            upstreamDataSourceFactory: DataSource.Factory
        ): CacheDataSource.Factory {
            // Runs before the base constructor, which is why it sits in the companion and takes
            // the constructor arguments directly.
            val cacheDataSourceFactoryBuilder = CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
            // With no callback, the builder keeps its default cache keys. With one, every cached
            // resource is keyed by the resolver built from it.
            offlineContent.resourceIdentifierCallback?.let {
                val resolveResourceId = createResourceIdentifierResolver(it)
                cacheDataSourceFactoryBuilder.setCacheKeyFactory(resolveResourceId)
            }

            return cacheDataSourceFactoryBuilder
        }
    }
}
