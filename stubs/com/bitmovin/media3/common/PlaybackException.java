// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An error of playback, as reported to Player.Listener.onPlayerError.
package com.bitmovin.media3.common;

public class PlaybackException extends Exception {
    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
