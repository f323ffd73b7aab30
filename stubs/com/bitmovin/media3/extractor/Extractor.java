// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Reads the samples of a container format; media3's members, as androidx.media3's Extractor declares them.
package com.bitmovin.media3.extractor;

import java.io.IOException;

public interface Extractor extends androidx.media3.extractor.Extractor {
    /** The stand-in's own: an extractor that hands every call on to one of androidx.media3 (the TS, ADTS and MP3 ones). */
    class Delegating implements Extractor {
        private final androidx.media3.extractor.Extractor delegate;

        public Delegating(androidx.media3.extractor.Extractor delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean sniff(androidx.media3.extractor.ExtractorInput input) throws IOException {
            return delegate.sniff(input);
        }

        @Override
        public void init(androidx.media3.extractor.ExtractorOutput output) {
            delegate.init(output);
        }

        @Override
        public int read(androidx.media3.extractor.ExtractorInput input, androidx.media3.extractor.PositionHolder seekPosition) throws IOException {
            return delegate.read(input, seekPosition);
        }

        @Override
        public void seek(long position, long timeUs) {
            delegate.seek(position, timeUs);
        }

        @Override
        public void release() {
            delegate.release();
        }

        /** The androidx.media3 extractor that does the work. */
        @Override
        public androidx.media3.extractor.Extractor getUnderlyingImplementation() {
            return delegate;
        }
    }
}
