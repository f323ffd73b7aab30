// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Handles the event messages of a live DASH stream that ask the player to refresh its manifest.
package com.bitmovin.media3.exoplayer.dash;

public final class PlayerEmsgHandler {
    /** Told when an event message asks for a manifest refresh. */
    public interface PlayerEmsgCallback {
        void onDashManifestRefreshRequested();
    }

    private final PlayerEmsgCallback playerEmsgCallback;

    public PlayerEmsgHandler(PlayerEmsgCallback playerEmsgCallback) {
        this.playerEmsgCallback = playerEmsgCallback;
    }

    public PlayerTrackEmsgHandler newPlayerTrackEmsgHandler() {
        return new PlayerTrackEmsgHandler();
    }

    /** The handler of one track's event messages. */
    public final class PlayerTrackEmsgHandler {
    }
}
