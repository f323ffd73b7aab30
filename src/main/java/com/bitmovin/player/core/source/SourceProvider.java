package com.bitmovin.player.core.source;

import java.util.List;

/**
 * The sources of the playlist, looked up by id. A Java interface, so that Kotlin callers read
 * getCurrentSource() and getSources() as the properties currentSource and sources.
 */
public interface SourceProvider {
    /** The active source, null when its id matches no registered source. */
    InternalSource getCurrentSource();

    /** The active source; throws IllegalStateException when there is none. */
    InternalSource requireCurrentSource();

    /** The source with this id; throws NoSuchElementException when there is none. */
    InternalSource getSource(String id);

    /** The source with this id, or null. */
    InternalSource findSource(String id);

    /** The sources in playlist order. */
    List<InternalSource> getSources();
}
