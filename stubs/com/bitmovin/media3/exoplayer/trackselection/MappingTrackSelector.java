// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A track selector that maps the track groups to the renderers.
package com.bitmovin.media3.exoplayer.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;

        public MappedTrackInfo(int[] rendererTrackTypes) {
            this.rendererTrackTypes = rendererTrackTypes;
        }

        /** The track type (C.TRACK_TYPE_*) that the renderer at rendererIndex plays. */
        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        /** The track groups mapped to the renderer; the stand-in maps none. */
        public com.bitmovin.media3.exoplayer.source.TrackGroupArray getTrackGroups(int rendererIndex) {
            return com.bitmovin.media3.exoplayer.source.TrackGroupArray.EMPTY;
        }
    }
}
