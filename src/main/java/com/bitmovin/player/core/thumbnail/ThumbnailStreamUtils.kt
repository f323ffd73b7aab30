/*
 * Stream helpers used during thumbnail loading: readStream drains an InputStream into a byte
 * array, and runInScope checks for cancellation before running a block.
 */
package com.bitmovin.player.core.thumbnail

import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.slf4j.LoggerFactory

internal val LOGGER = LoggerFactory.getLogger(DefaultThumbnailLoader::class.java)

internal fun InputStream.readStream(bufferSize: Int = 1024) = ByteArrayOutputStream().use { out ->
    val buffer = ByteArray(bufferSize)
    var bytesRead: Int
    // The loop stops when read returns -1; for example, 2500 bytes with the default 1024-byte
    // buffer need at least three reads, and each write copies only bytesRead bytes.
    while (read(buffer).also { bytesRead = it } != -1) {
        out.write(buffer, 0, bytesRead)
    }
    out.toByteArray()
}

// Throws if the scope is no longer active, otherwise runs the block
internal inline fun <R> CoroutineScope.runInScope(crossinline block: () -> R): R {
    ensureActive()
    return block()
}
