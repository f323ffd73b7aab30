// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The playback speed and pitch.
package com.bitmovin.media3.common;

public class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
