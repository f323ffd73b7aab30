// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Evicts nothing: downloads stay until removed.
package com.bitmovin.media3.datasource.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
}
