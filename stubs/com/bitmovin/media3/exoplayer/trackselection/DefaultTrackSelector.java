// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The default track selector, with the engine's hooks for codec priorities, per-period parameters
// and excluded tracks. The stand-in has no tracks to select, so each hook's base answer is the
// neutral one and a selection holds no renderer.
package com.bitmovin.media3.exoplayer.trackselection;

import android.util.Pair;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.exoplayer.RendererConfiguration;
import com.bitmovin.media3.exoplayer.source.MediaSource;

import java.util.Collections;
import java.util.List;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final Parameters parameters;
    private final ExoTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Parameters parameters, ExoTrackSelection.Factory trackSelectionFactory) {
        this.parameters = parameters;
        this.trackSelectionFactory = trackSelectionFactory;
    }

    protected List<String> getAudioCodecPriorities(String sampleMimeType) {
        return Collections.emptyList();
    }

    protected List<String> getVideoCodecPriorities(String sampleMimeType) {
        return Collections.emptyList();
    }

    protected void onTrackNotSupportedForAdaptation(String trackType, Format format) {}

    /** The parameters for the period; the base gives the selector's own. */
    protected Parameters getParameters(MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline,
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        return parameters;
    }

    protected Pair<RendererConfiguration[], ExoTrackSelection[]> selectTracks(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupports,
            int[] rendererMixedMimeTypeAdaptationSupport, MediaSource.MediaPeriodId mediaPeriodId,
            Timeline timeline, Boolean isLoading) {
        return Pair.create(new RendererConfiguration[0], new ExoTrackSelection[0]);
    }

    protected boolean shouldExcludeOtherTrack(Format format, String selectedSampleMimeType,
            String otherSampleMimeType) {
        return false;
    }

    public static final class Parameters {
        public static final Parameters DEFAULT_WITHOUT_CONTEXT = new Parameters();

        private Parameters() {}
    }

    /** Selects the tracks of one group of a renderer. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
