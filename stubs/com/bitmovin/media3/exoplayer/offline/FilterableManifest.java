// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A manifest that can be copied with only some of its streams, named by stream keys.
package com.bitmovin.media3.exoplayer.offline;

import com.bitmovin.media3.common.StreamKey;

import java.util.List;

public interface FilterableManifest<T> {
    /** A copy with only the streams that the keys name. */
    T copy(List<StreamKey> streamKeys);
}
