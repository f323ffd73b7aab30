/*
 * Helpers that turn data source reads into byte arrays and response headers into string maps, plus
 * a range-checked conversion from Long to Int.
 */
package com.bitmovin.player.core.datasource

import com.bitmovin.media3.common.C
import com.bitmovin.media3.datasource.DataSource

private const val BUFFER_DEFAULT_SIZE_BYTES = 2048

internal fun Map<String, List<String>>.toStringMap(): Map<String, String> {
    // Multiple values for one header are joined with commas; for example, ["a", "b"] becomes
    // "a,b".
    return this.map { it.key to it.value.joinToString(",") }.toMap()
}

internal fun DataSource.readAllBytes(): ByteArray {
    var buffer = ByteArray(BUFFER_DEFAULT_SIZE_BYTES)
    var overallBytesRead = 0

    while (true) {
        // Reads into the free tail of the buffer. The growth step below keeps that tail from ever
        // being empty.
        val bytesRead = read(buffer, overallBytesRead, buffer.size - overallBytesRead)
        if (bytesRead == C.RESULT_END_OF_INPUT || bytesRead == 0) {
            break
        }

        overallBytesRead += bytesRead
        // For example, after 2048 bytes the buffer is full and grows to 4096; a partial fill
        // leaves the buffer unchanged.
        buffer = buffer.maybeGrow(overallBytesRead)
    }

    return buffer.sliceArray(0 until overallBytesRead)
}

internal fun DataSource.readBytes(bytesToRead: Int): ByteArray {
    val buffer = ByteArray(bytesToRead)
    var chunkBytesRead = 0

    while (chunkBytesRead < bytesToRead) {
        val bytesRead = read(buffer, chunkBytesRead, bytesToRead - chunkBytesRead)
        // If input ends early, the unread tail stays as zero bytes, and the returned array keeps
        // its full requested length.
        if (bytesRead == C.RESULT_END_OF_INPUT) break
        chunkBytesRead += bytesRead
    }

    return buffer
}

// Grows the buffer by the default size once it is completely filled
private fun ByteArray.maybeGrow(responseCapacity: Int): ByteArray {
    if (this.size != responseCapacity) {
        return this
    }

    return this.copyOf(size + BUFFER_DEFAULT_SIZE_BYTES)
}

/**
 * Values outside the Int range, such as 3_000_000_000, return onError's result instead of being
 * truncated.
 */
internal fun Long.toIntSafe(onError: () -> Int): Int =
    when (this) {
        in Int.MIN_VALUE..Int.MAX_VALUE -> this.toInt()
        else -> onError()
    }
