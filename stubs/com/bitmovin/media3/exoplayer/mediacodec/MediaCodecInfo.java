// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// One decoder that the device offers.
package com.bitmovin.media3.exoplayer.mediacodec;

public final class MediaCodecInfo {
    public final String name;
    public final boolean hardwareAccelerated;

    public MediaCodecInfo(String name, boolean hardwareAccelerated) {
        this.name = name;
        this.hardwareAccelerated = hardwareAccelerated;
    }
}
