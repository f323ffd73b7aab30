// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A manifest parser that keeps only the given streams: the parsed manifest's copy with them (all where none are given).
package com.bitmovin.media3.exoplayer.offline;

import android.net.Uri;

import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class FilteringManifestParser<T extends FilterableManifest<T>> implements ParsingLoadable.Parser<T> {
    private final ParsingLoadable.Parser<? extends T> parser;
    public final List<StreamKey> streamKeys;

    public FilteringManifestParser(ParsingLoadable.Parser<? extends T> parser, List<StreamKey> streamKeys) {
        this.parser = parser;
        this.streamKeys = streamKeys;
    }

    @Override
    public T parse(Uri uri, InputStream inputStream) throws IOException {
        T manifest = parser.parse(uri, inputStream);
        return streamKeys == null || streamKeys.isEmpty() ? manifest : manifest.copy(streamKeys);
    }
}
