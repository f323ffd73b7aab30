// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Keeps downloaded data by cache key.
package com.bitmovin.media3.datasource.cache;

import java.io.File;

public interface Cache {
    /** The file that holds the resource of key (it may not exist yet). */
    File getResourceFile(String key);

    void removeResource(String key);

    void release();
}
