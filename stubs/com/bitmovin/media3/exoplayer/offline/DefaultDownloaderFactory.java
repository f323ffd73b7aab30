// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Makes the downloader of a request. A DASH or HLS request's downloader fetches its manifest and the
// selected renditions' data (SegmentDownloader); any other request's uri is fetched whole into
// the cache (a progressive file, or a manifest alone); removing drops what was fetched.
package com.bitmovin.media3.exoplayer.offline;

import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.cache.CacheDataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Executor;

public class DefaultDownloaderFactory implements DownloaderFactory {
    protected final CacheDataSource.Factory cacheDataSourceFactory;
    protected final Executor executor;

    public DefaultDownloaderFactory(CacheDataSource.Factory cacheDataSourceFactory, Executor executor) {
        this.cacheDataSourceFactory = cacheDataSourceFactory;
        this.executor = executor;
    }

    @Override
    public Downloader createDownloader(DownloadRequest request) {
        // Only DASH and HLS requests get segment downloads here; a SmoothStreaming request, which
        // media3 hands to its SsDownloader, falls to the whole-resource downloader and caches only
        // its manifest.
        if (com.bitmovin.media3.common.MimeTypes.APPLICATION_MPD.equals(request.mimeType)
                || com.bitmovin.media3.common.MimeTypes.APPLICATION_M3U8.equals(request.mimeType)) {
            return new SegmentDownloader(request, cacheDataSourceFactory, executor);
        }
        return new WholeResourceDownloader(request, cacheDataSourceFactory);
    }

    private static final class WholeResourceDownloader implements Downloader {
        private final DownloadRequest request;
        private final CacheDataSource.Factory factory;
        private volatile boolean canceled;

        WholeResourceDownloader(DownloadRequest request, CacheDataSource.Factory factory) {
            this.request = request;
            this.factory = factory;
        }

        private DataSpec dataSpec() {
            DataSpec dataSpec = new DataSpec(request.uri);
            dataSpec.key = request.customCacheKey;
            return dataSpec;
        }

        @Override
        public void download(ProgressListener progressListener) throws IOException, InterruptedException {
            DataSource dataSource = factory.createDataSource();
            try {
                long length = dataSource.open(dataSpec());
                progressListener.onProgress(length, 0, 0f);
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                    if (canceled) throw new InterruptedException();
                    read += n;
                    progressListener.onProgress(length, read, length > 0 ? read * 100f / length : -1f);
                }
                progressListener.onProgress(read, read, 100f);
            } catch (UncheckedIOException e) {
                throw e.getCause();
            } finally {
                dataSource.close();
            }
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public void remove() {
            factory.getCache().removeResource(factory.getCacheKeyFactory().buildCacheKey(dataSpec()));
        }
    }
}
