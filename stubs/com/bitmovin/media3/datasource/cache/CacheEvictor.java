// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
package com.bitmovin.media3.datasource.cache;

public interface CacheEvictor {
}
