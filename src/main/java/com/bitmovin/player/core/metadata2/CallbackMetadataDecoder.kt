/*
 * Wraps a Media3 metadata decoder and, for each buffer it decodes to non-null metadata, also
 * passes that metadata and the buffer's time in seconds to an optional listener.
 */
package com.bitmovin.player.core.metadata2

import com.bitmovin.media3.common.Metadata as Media3Metadata
import com.bitmovin.player.core.media.LiveOffsetUtil
import com.bitmovin.media3.extractor.metadata.MetadataDecoder
import com.bitmovin.media3.extractor.metadata.MetadataInputBuffer

internal class CallbackMetadataDecoder(
    private val metadataDecoder: MetadataDecoder,
    private var metadataListener: ((metadata: Media3Metadata, mediaTimeSeconds: Double) -> Unit)?,
) : MetadataDecoder {
    override fun decode(inputBuffer: MetadataInputBuffer): Media3Metadata? {
        val metadata = this.metadataDecoder.decode(inputBuffer)
        metadata?.let {
            this.metadataListener?.let { callback ->
                // Buffer timestamps carry a fixed offset of 10^12 microseconds
                val adjustedTimeStampUs = inputBuffer.timeUs - 1_000_000_000_000L
                // With the offset removed, a timeUs of 1_000_002_500_000 becomes 2_500_000 µs
                // before it is converted to seconds.
                callback(it, LiveOffsetUtil.microsecondsToSeconds(adjustedTimeStampUs))
            }
        }

        // The decoded result is returned unchanged, including null, whether or not a listener ran.
        return metadata
    }
}
