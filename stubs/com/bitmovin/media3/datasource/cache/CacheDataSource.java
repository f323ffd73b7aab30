// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads a resource from the cache when it is there whole, else from upstream, writing it to the cache
// as it is read to its end. Its uri is the one asked for, also when read from the cache (as media3's),
// so that what a manifest names resolves against where it came from. Without upstream, a resource
// that is not cached fails to open.
package com.bitmovin.media3.datasource.cache;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.FileDataSource;
import com.bitmovin.media3.datasource.TransferListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class CacheDataSource implements DataSource {
    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstreamDataSourceFactory;
        private CacheKeyFactory cacheKeyFactory = CacheKeyFactory.DEFAULT;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamDataSourceFactory) {
            this.upstreamDataSourceFactory = upstreamDataSourceFactory;
            return this;
        }

        public Factory setCacheKeyFactory(CacheKeyFactory cacheKeyFactory) {
            this.cacheKeyFactory = cacheKeyFactory;
            return this;
        }

        public Cache getCache() {
            return cache;
        }

        public CacheKeyFactory getCacheKeyFactory() {
            return cacheKeyFactory;
        }

        @Override
        public CacheDataSource createDataSource() {
            return new CacheDataSource(cache, upstreamDataSourceFactory == null ? null : upstreamDataSourceFactory.createDataSource(), cacheKeyFactory);
        }
    }

    private final Cache cache;
    private final DataSource upstream;
    private final CacheKeyFactory cacheKeyFactory;
    private DataSource current;
    private Uri uri;
    private File cacheFile;
    private ByteArrayOutputStream written;

    public CacheDataSource(Cache cache, DataSource upstream, CacheKeyFactory cacheKeyFactory) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheKeyFactory = cacheKeyFactory;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        if (upstream != null) upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) {
        File file = cache.getResourceFile(cacheKeyFactory.buildCacheKey(dataSpec));
        uri = dataSpec.uri;
        if (file.exists()) {
            current = new FileDataSource();
            return current.open(dataSpec.buildUpon().setUri(Uri.fromFile(file)).build());
        }
        if (upstream == null) {
            throw new UncheckedIOException(new java.io.FileNotFoundException("Not in the cache: " + dataSpec.uri));
        }
        current = upstream;
        cacheFile = file;
        written = new ByteArrayOutputStream();
        return upstream.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        int read = current.read(buffer, offset, length);
        if (written != null) {
            if (read > 0) {
                written.write(buffer, offset, read);
            } else if (read < 0) {
                try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                    written.writeTo(out);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                written = null;
            }
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return current == null ? null : uri;
    }

    @Override
    public void close() {
        written = null;
        if (current != null) current.close();
        current = null;
    }
}
