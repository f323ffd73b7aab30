// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Combines the loaders of a period's sample streams.
package com.bitmovin.media3.exoplayer.source;

public interface CompositeSequenceableLoaderFactory {
    default SequenceableLoader createCompositeSequenceableLoader(SequenceableLoader... loaders) {
        return new CompositeSequenceableLoader(loaders);
    }
}
