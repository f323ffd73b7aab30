package com.bitmovin.player.core.loader

import com.bitmovin.media3.exoplayer.source.SequenceableLoader

/**
 * Converts this array of [SequenceableLoader] instances to a single [BufferAwareLoader],
 * which can be used to enable buffer location reporting and rebuffering support.
 */
internal fun Array<out SequenceableLoader>.createCompositeLoader(): BufferAwareLoader {
    // The spread passes each loader as its own vararg element rather than the array as one.
    return BufferAwareLoader(*this)
}
