// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The size of the video frames and the aspect ratio of their pixels.
package com.bitmovin.media3.common;

public final class VideoSize {
    public static final VideoSize UNKNOWN = new VideoSize(0, 0, 1f);

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public VideoSize(int width, int height, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
