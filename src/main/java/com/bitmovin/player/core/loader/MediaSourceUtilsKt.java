package com.bitmovin.player.core.loader;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.exoplayer.hls.HlsSampleStreamWrapper;
import com.bitmovin.media3.exoplayer.source.chunk.ChunkSampleStream;
import com.bitmovin.media3.exoplayer.source.SequenceableLoader;

import java.util.Iterator;
import java.util.List;

public final class MediaSourceUtilsKt {
    public static final int getPrimaryTrackType(SequenceableLoader mediaPeriod) {
        return resolvePrimaryTrackType(mediaPeriod);
    }

    public static final long getMaxBufferStartPositionUs(List list, long startUs) {
        return findMaxBufferStartPositionUs(list, startUs);
    }

    // Returns -1 when the loader carries no primary track type
    private static final int resolvePrimaryTrackType(SequenceableLoader mediaPeriod) {
        // Only chunk sample streams and HLS sample stream wrappers expose a primary track type. Any other period, including null,
        // falls through to -1.
        return mediaPeriod instanceof ChunkSampleStream ? ((ChunkSampleStream) mediaPeriod).getPrimaryTrackType() : mediaPeriod instanceof HlsSampleStreamWrapper ? ((HlsSampleStreamWrapper) mediaPeriod).getPrimaryTrackType() : C.TRACK_TYPE_UNKNOWN;
    }

    public static final long getMinBufferedPositionUs(List list, long startUs) {
        return findMinBufferedPositionUs(list, startUs);
    }

    // -9223372036854775807L marks an unset time; it is returned when no loader moves past the start value
    private static final long findMaxBufferStartPositionUs(List<? extends SequenceableLoader> list, long startUs) {
        Iterator<? extends SequenceableLoader> it = list.iterator();
        // The start value seeds the maximum, so lower positions never win. Example: start 0 with
        // periods at 5 and unset gives 5.
        long maxPositionUs = startUs;
        while (it.hasNext()) {
            SequenceableLoader mediaPeriod = it.next();
            if (mediaPeriod.getBufferStartPositionUs() != C.TIME_UNSET) {
                maxPositionUs = Math.max(maxPositionUs, mediaPeriod.getBufferStartPositionUs());
            }
        }
        // Also reached for an empty list, or when the highest position equals the start exactly.
        if (maxPositionUs == startUs) {
            return C.TIME_UNSET;
        }
        return maxPositionUs;
    }

    // Long.MIN_VALUE marks the end of the source; it is returned when no loader falls below the start value
    private static final long findMinBufferedPositionUs(List<? extends SequenceableLoader> list, long startUs) {
        Iterator<? extends SequenceableLoader> it = list.iterator();
        // The start value seeds the minimum. Example: start 10 with periods at 4 and end-of-source
        // gives 4.
        long minPositionUs = startUs;
        while (it.hasNext()) {
            SequenceableLoader mediaPeriod = it.next();
            if (mediaPeriod.getBufferedPositionUs() != C.TIME_END_OF_SOURCE) {
                minPositionUs = Math.min(minPositionUs, mediaPeriod.getBufferedPositionUs());
            }
        }
        // Also reached for an empty list, or when the lowest position equals the start exactly.
        if (minPositionUs == startUs) {
            return C.TIME_END_OF_SOURCE;
        }
        return minPositionUs;
    }
}
