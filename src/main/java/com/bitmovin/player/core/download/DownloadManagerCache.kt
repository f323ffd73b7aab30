package com.bitmovin.player.core.download

import java.io.File
import java.util.HashMap
import com.bitmovin.media3.datasource.cache.NoOpCacheEvictor
import com.bitmovin.media3.datasource.cache.SimpleCache

object DownloadManagerCache {
    private val caches = HashMap<File, SimpleCache>()

    @Synchronized
    fun getCache(file: File): SimpleCache {
        // a new cache is only opened when the folder is not locked by an existing one
        if (!SimpleCache.isCacheFolderLocked(file)) {
            // Keyed by absolute path, so relative and absolute spellings of one folder share an
            // entry.
            caches[file.absoluteFile] = SimpleCache(file, NoOpCacheEvictor())
        }

        return caches[file.absoluteFile]!!
    }
}
