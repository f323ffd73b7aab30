// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The player's listener: told of changes to what the player holds.
package com.bitmovin.media3.common;

public interface Player {
    interface Listener {
        /** The timeline changed; reason says why. */
        default void onTimelineChanged(Timeline timeline, int reason) {}

        /** Playback failed with error. */
        default void onPlayerError(PlaybackException error) {}

        /** The first frame after a surface change or a new source was rendered. */
        default void onRenderedFirstFrame() {}

        /** Metadata reached the playhead and is output. */
        default void onMetadata(Metadata metadata) {}

        /** The playback state (STATE_IDLE, STATE_BUFFERING, STATE_READY, STATE_ENDED) changed. */
        default void onPlaybackStateChanged(int playbackState) {}

        /** Whether the position advances (ready and asked to play) changed. */
        default void onIsPlayingChanged(boolean isPlaying) {}
    }

    /** A position: the item at mediaItemIndex and its period (periodUid null while none is known). */
    final class PositionInfo {
        public final Object periodUid;
        public final int mediaItemIndex;

        public PositionInfo(Object periodUid, int mediaItemIndex) {
            this.periodUid = periodUid;
            this.mediaItemIndex = mediaItemIndex;
        }
    }

    /** Playback states: nothing prepared, preparing or loading, ready to play, at the end of the media. */
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
}
