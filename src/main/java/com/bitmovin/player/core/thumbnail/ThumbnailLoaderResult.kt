/*
 * Result of loading thumbnail bytes: the raw data, or a source warning that explains the failure.
 */
package com.bitmovin.player.core.thumbnail

import com.bitmovin.player.api.event.SourceEvent

sealed class ThumbnailLoaderResult {
    data class Success(val data: ByteArray) : ThumbnailLoaderResult() {
        // Compares the thumbnail bytes by content instead of by array reference.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Success

            if (!data.contentEquals(other.data)) return false

            return true
        }

        /**
         * Hashes the array content, so it agrees with the content-based equals. Two Success values
         * with equal bytes give the same hash.
         */
        override fun hashCode(): Int = data.contentHashCode()
    }

    data class Failure(val warning: SourceEvent.Warning) : ThumbnailLoaderResult()
}
