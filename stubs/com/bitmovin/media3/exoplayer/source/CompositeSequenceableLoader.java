// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The loaders of a period's sample streams as one: loading continues with the loader furthest
// behind, and the buffer ends where the shortest one ends.
package com.bitmovin.media3.exoplayer.source;

import com.bitmovin.media3.common.C;

public class CompositeSequenceableLoader implements SequenceableLoader {
    protected final SequenceableLoader[] loaders;

    public CompositeSequenceableLoader(SequenceableLoader[] loaders) {
        this.loaders = loaders;
    }

    /** The engine's own: the latest buffer start of the loaders (0 without loaders). */
    @Override
    public long getBufferStartPositionUs() {
        long startUs = 0;
        for (SequenceableLoader loader : loaders) {
            startUs = Math.max(startUs, loader.getBufferStartPositionUs());
        }
        return startUs;
    }

    @Override
    public long getBufferedPositionUs() {
        long bufferedUs = Long.MAX_VALUE;
        for (SequenceableLoader loader : loaders) {
            long loaderBufferedUs = loader.getBufferedPositionUs();
            if (loaderBufferedUs != C.TIME_END_OF_SOURCE) {
                bufferedUs = Math.min(bufferedUs, loaderBufferedUs);
            }
        }
        return bufferedUs == Long.MAX_VALUE ? C.TIME_END_OF_SOURCE : bufferedUs;
    }

    @Override
    public long getNextLoadPositionUs() {
        long nextUs = Long.MAX_VALUE;
        for (SequenceableLoader loader : loaders) {
            long loaderNextUs = loader.getNextLoadPositionUs();
            if (loaderNextUs != C.TIME_END_OF_SOURCE) {
                nextUs = Math.min(nextUs, loaderNextUs);
            }
        }
        return nextUs == Long.MAX_VALUE ? C.TIME_END_OF_SOURCE : nextUs;
    }

    @Override
    public boolean continueLoading(long positionUs) {
        boolean madeProgress = false;
        for (SequenceableLoader loader : loaders) {
            madeProgress |= loader.continueLoading(positionUs);
        }
        return madeProgress;
    }

    @Override
    public boolean isLoading() {
        for (SequenceableLoader loader : loaders) {
            if (loader.isLoading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        for (SequenceableLoader loader : loaders) {
            loader.reevaluateBuffer(positionUs);
        }
    }
}
