// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// What a track selection gives: a configuration and a selection per renderer, the tracks with their
// selection flags, and the selector's own info (a MappingTrackSelector's MappedTrackInfo).
package com.bitmovin.media3.exoplayer.trackselection;

import com.bitmovin.media3.common.Tracks;
import com.bitmovin.media3.exoplayer.RendererConfiguration;

public final class TrackSelectorResult {
    public final int length;
    public final RendererConfiguration[] rendererConfigurations;
    public final ExoTrackSelection[] selections;
    public final Tracks tracks;
    public final Object info;

    public TrackSelectorResult(RendererConfiguration[] rendererConfigurations, ExoTrackSelection[] selections,
            Tracks tracks, Object info) {
        this.rendererConfigurations = rendererConfigurations;
        this.selections = selections;
        this.tracks = tracks;
        this.info = info;
        this.length = rendererConfigurations.length;
    }
}
