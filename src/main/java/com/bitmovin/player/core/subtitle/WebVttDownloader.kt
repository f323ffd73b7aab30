/*
 * Caches a WebVTT thumbnail track and the images its cues point at, by reading each one in full
 * through a data source from the cache factory. download reads the track text, takes the line
 * after each timing line as an image path, and reads each distinct image in turn, resolved against
 * a base url. cancel sets a flag that is checked before each image. remove deletes the cache entry
 * keyed by the track's uri.
 */
package com.bitmovin.player.core.subtitle

import android.net.Uri
import com.bitmovin.media3.datasource.DataSpec
import com.bitmovin.media3.datasource.cache.CacheDataSource
import com.bitmovin.media3.exoplayer.offline.Downloader
import java.io.ByteArrayOutputStream

/**
 * Downloads a WebVTT file (a thumbnail track) into the cache, then each image that its cues name,
 * resolved against [cueSource] (the track's own url when null).
 */
internal class WebVttDownloader(
    private val uri: Uri,
    private val cueSource: String?,
    private val cacheDataSourceFactory: CacheDataSource.Factory,
) : Downloader {
    @Volatile
    private var canceled = false

    override fun download(progressListener: Downloader.ProgressListener) {
        val cues = read(uri)
        val base = Uri.parse(cueSource ?: uri.toString())
        // zipWithNext pairs each line with the next one, so the line after a "-->" timing line
        // becomes the payload. For example, "a.jpg#xywh=0,0,160,90" gives "a.jpg", and distinct
        // reads an image shared by many cues only once.
        val images = String(cues, Charsets.UTF_8).lines()
            .zipWithNext()
            .filter { (timing, _) -> timing.contains("-->") }
            .map { (_, payload) -> payload.substringBefore('#').trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        images.forEachIndexed { index, image ->
            if (canceled) throw InterruptedException()
            read(resolve(base, image))
            // Percent of images done: with 4 images, the second reports 50.
            progressListener.onProgress(-1, 0, (index + 1) * 100f / images.size)
        }
        // Also reports 100 when no cue names an image.
        progressListener.onProgress(-1, 0, 100f)
    }

    /**
     * A relative path is resolved against the base, and an absolute url is kept as it is.
     */
    private fun resolve(base: Uri, path: String): Uri = Uri.parse(java.net.URI(base.toString()).resolve(path).toString())

    private fun read(uri: Uri): ByteArray {
        val dataSource = cacheDataSourceFactory.createDataSource()
        val out = ByteArrayOutputStream()
        try {
            dataSource.open(DataSpec(uri))
            val buffer = ByteArray(8192)
            while (true) {
                val read = dataSource.read(buffer, 0, buffer.size)
                if (read == -1) break
                out.write(buffer, 0, read)
            }
        } finally {
            dataSource.close()
        }
        return out.toByteArray()
    }

    override fun cancel() {
        canceled = true
    }

    override fun remove() {
        cacheDataSourceFactory.cache.removeResource(cacheDataSourceFactory.cacheKeyFactory.buildCacheKey(DataSpec(uri)))
    }
}
