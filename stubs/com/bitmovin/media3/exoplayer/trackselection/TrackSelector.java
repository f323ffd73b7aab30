// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Selects the tracks that the renderers play.
package com.bitmovin.media3.exoplayer.trackselection;

public abstract class TrackSelector {
    private boolean invalidated;

    /** Marks the current selection as out of date, to be made again. */
    protected void invalidate() {
        invalidated = true;
        if (listener != null) listener.onTrackSelectionsInvalidated();
    }

    /** Told when the selection is out of date (media3's name); the player selects again. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    /** Called by the player that the selector selects for, once. */
    public void init(InvalidationListener listener, com.bitmovin.media3.exoplayer.upstream.BandwidthMeter bandwidthMeter) {
        this.listener = listener;
    }

    /** Told by the player when it plays a selection that this selector made, with the result's info. */
    public void onSelectionActivated(Object info) {}

    /** Selects the tracks of a prepared period's groups for the renderers of the given capabilities. */
    public abstract TrackSelectorResult selectTracks(com.bitmovin.media3.exoplayer.RendererCapabilities[] rendererCapabilities,
            com.bitmovin.media3.exoplayer.source.TrackGroupArray trackGroups,
            com.bitmovin.media3.exoplayer.source.MediaSource.MediaPeriodId periodId,
            com.bitmovin.media3.common.Timeline timeline, boolean isLoading);
}
