// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A SmoothStreaming manifest: its stream elements, each with the formats of its quality levels.
package com.bitmovin.media3.exoplayer.smoothstreaming.manifest;

import com.bitmovin.media3.common.Format;

public class SsManifest {
    /** One stream of the manifest (video, audio or text) and the formats of its quality levels. */
    public static class StreamElement {
        public final int type;
        public final Format[] formats;

        public StreamElement(int type, Format[] formats) {
            this.type = type;
            this.formats = formats;
        }
    }

    public final StreamElement[] streamElements;

    public SsManifest(StreamElement[] streamElements) {
        this.streamElements = streamElements;
    }
}
