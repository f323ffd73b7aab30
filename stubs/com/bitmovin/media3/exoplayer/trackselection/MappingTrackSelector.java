// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A track selector that maps the track groups to the renderers.
package com.bitmovin.media3.exoplayer.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    /** The mapping of the selection that the player plays (null before one is activated). */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final void onSelectionActivated(Object info) {
        currentMappedTrackInfo = (MappedTrackInfo) info;
    }

    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;

        public MappedTrackInfo(int[] rendererTrackTypes) {
            this.rendererTrackTypes = rendererTrackTypes;
        }

        /** The track type (C.TRACK_TYPE_*) that the renderer at rendererIndex plays. */
        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        /** The groups each renderer plays (none for a renderer of the first form) and their tracks' support. */
        private com.bitmovin.media3.exoplayer.source.TrackGroupArray[] rendererTrackGroups;
        private int[][][] rendererFormatSupports;

        public MappedTrackInfo(int[] rendererTrackTypes,
                com.bitmovin.media3.exoplayer.source.TrackGroupArray[] rendererTrackGroups,
                int[][][] rendererFormatSupports) {
            this(rendererTrackTypes);
            this.rendererTrackGroups = rendererTrackGroups;
            this.rendererFormatSupports = rendererFormatSupports;
        }


        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        /** The track groups mapped to the renderer at rendererIndex. */
        public com.bitmovin.media3.exoplayer.source.TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups == null
                    ? new com.bitmovin.media3.exoplayer.source.TrackGroupArray()
                    : rendererTrackGroups[rendererIndex];
        }

        /** How well the renderer plays a track (RendererCapabilities.FORMAT_*). */
        public int getTrackSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return rendererFormatSupports[rendererIndex][groupIndex][trackIndex];
        }
    }
}
