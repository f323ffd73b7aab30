// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A load whose bytes a parser turns into an object (a manifest): what it loads and, once done, its result.
package com.bitmovin.media3.exoplayer.upstream;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSource;
import com.bitmovin.media3.datasource.DataSourceInputStream;
import com.bitmovin.media3.datasource.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public class ParsingLoadable<T> {
    /** Parses the loaded stream into an object. */
    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    public final long loadTaskId;
    public final DataSpec dataSpec;
    public final int type;
    public final DataSource dataSource;
    public final Parser<? extends T> parser;
    protected volatile T result;

    public ParsingLoadable(DataSource dataSource, DataSpec dataSpec, int type, Parser<? extends T> parser, long loadTaskId) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.type = type;
        this.parser = parser;
        this.loadTaskId = loadTaskId;
    }

    /** Opens the data source, parses what it reads and keeps the result. */
    public final void load() throws IOException {
        try {
            dataSource.open(dataSpec);
            try (InputStream stream = new DataSourceInputStream(dataSource)) {
                result = parser.parse(dataSource.getUri() == null ? dataSpec.uri : dataSource.getUri(), stream);
            }
        } finally {
            dataSource.close();
        }
    }

    /** The parsed object, or null before the load has completed. */
    public final T getResult() {
        return result;
    }

    /** Loads [uri] through [dataSource] on the calling thread and gives the parsed object. */
    public static <T> T load(DataSource dataSource, Parser<? extends T> parser, Uri uri, int type) throws IOException {
        ParsingLoadable<T> loadable = new ParsingLoadable<>(dataSource, new DataSpec(uri), type, parser, 0);
        loadable.load();
        return loadable.getResult();
    }
}
