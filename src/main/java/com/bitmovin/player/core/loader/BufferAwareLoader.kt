/*
 * Wraps several sequenceable loaders in one composite and groups them by primary track type at
 * construction. Buffer start and buffered positions can then be asked for per track type, with
 * audio as primary and video as secondary. A query for a type that has no loaders falls back to
 * the composite's own position. Re-evaluating the buffer is passed to the parent only while
 * rebuffering is allowed, a flag callers may change after construction.
 */
package com.bitmovin.player.core.loader

import android.util.SparseArray
import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.source.CompositeSequenceableLoader
import com.bitmovin.media3.exoplayer.source.SequenceableLoader
import com.bitmovin.player.core.loader.MediaSourceUtilsKt.getMaxBufferStartPositionUs
import com.bitmovin.player.core.loader.MediaSourceUtilsKt.getMinBufferedPositionUs
import com.bitmovin.player.core.loader.MediaSourceUtilsKt.getPrimaryTrackType

/**
 * A type of [CompositeSequenceableLoader] that enables proper buffer location reporting and rebuffering support.
 *
 * The lowest buffered position of each track type (or the default if no loaders with that
 * track type is specified) is returned when querying buffer position from the loader.
 */
internal class BufferAwareLoader(
    vararg loaders: SequenceableLoader,
) : CompositeSequenceableLoader(loaders) {

    /**
     * Keyed by track type constant; each list holds every loader of that type, so several loaders
     * of one type share one entry.
     */
    private val loadersByType = SparseArray<MutableList<SequenceableLoader>>()

    /**
     * Stays true unless a caller turns it off; while false, reevaluateBuffer returns without doing
     * anything.
     */
    private var rebufferingAllowed = true

    init {
        groupLoaders()
    }

    private fun groupLoaders() {
        loaders.forEach { loader ->
            val type = getPrimaryTrackType(loader)
            val typeLoaders = loadersByType.get(type)
                ?: mutableListOf()
            typeLoaders.add(loader)
            // Putting the list back is what stores a list newly created for the first loader of a
            // type; for later loaders it rewrites the same entry.
            loadersByType.put(type, typeLoaders)
        }
    }

    fun getPrimaryStartPositionUs(): Long {
        return getStartPositionUs(C.TRACK_TYPE_AUDIO)
    }

    fun getStartPositionUs(trackType: Int): Long {
        val loaders = loadersByType[trackType] ?: return bufferStartPositionUs
        return getMaxBufferStartPositionUs(loaders, Long.MIN_VALUE)
    }

    fun setRebufferingAllowed(allowed: Boolean) {
        rebufferingAllowed = allowed
    }

    fun getPrimaryBufferedPositionUs(): Long {
        return getBufferedPositionUs(C.TRACK_TYPE_AUDIO)
    }

    fun getBufferedPositionUs(trackType: Int): Long {
        val loaders = loadersByType[trackType] ?: return bufferedPositionUs
        return getMinBufferedPositionUs(loaders, Long.MAX_VALUE)
    }

    fun getSecondaryBufferedPositionUs(): Long {
        return getBufferedPositionUs(C.TRACK_TYPE_VIDEO)
    }

    fun getSecondaryStartPositionUs(): Long {
        return getStartPositionUs(C.TRACK_TYPE_VIDEO)
    }

    @Suppress("MissingSuperCall")
    override fun reevaluateBuffer(positionUs: Long) {
        if (!rebufferingAllowed) {
            return
        }
        super.reevaluateBuffer(positionUs)
    }
}
