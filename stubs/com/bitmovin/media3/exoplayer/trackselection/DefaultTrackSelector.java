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

import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.common.TrackSelectionOverride;
import com.bitmovin.media3.common.TrackSelectionParameters;
import com.bitmovin.media3.common.Tracks;
import com.bitmovin.media3.exoplayer.RendererCapabilities;
import com.bitmovin.media3.exoplayer.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters;
    private final ExoTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Parameters parameters, ExoTrackSelection.Factory trackSelectionFactory) {
        this.parameters = parameters;
        this.trackSelectionFactory = trackSelectionFactory;
    }

    /** The selector's own parameters; setting others makes the current selection out of date. */
    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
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

    /**
     * Selects the tracks of a period: maps each group to the first renderer of its type (groups of
     * no renderer's type stay unmapped) with each track's support, then selects through the hooks
     * above. A renderer that the parameters disable plays nothing; one that the selection leaves
     * empty plays the first listed track of the parameters' override of one of its groups
     * (nothing when the override lists none, as media3), else the first track of its first group
     * (the stand-in has no bandwidth to adapt to).
     */
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities,
            TrackGroupArray trackGroups, MediaSource.MediaPeriodId periodId, Timeline timeline,
            boolean isLoading) {
        int rendererCount = rendererCapabilities.length;
        int[] types = new int[rendererCount];
        List<List<TrackGroup>> groups = new ArrayList<>();
        for (int r = 0; r < rendererCount; r++) {
            types[r] = rendererCapabilities[r].getTrackType();
            groups.add(new ArrayList<>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            for (int r = 0; r < rendererCount; r++) {
                if (types[r] == group.getType()) {
                    groups.get(r).add(group);
                    break;
                }
            }
        }
        TrackGroupArray[] rendererGroups = new TrackGroupArray[rendererCount];
        int[][][] supports = new int[rendererCount][][];
        for (int r = 0; r < rendererCount; r++) {
            List<TrackGroup> mapped = groups.get(r);
            rendererGroups[r] = new TrackGroupArray(mapped.toArray(new TrackGroup[0]));
            supports[r] = new int[mapped.size()][];
            for (int g = 0; g < mapped.size(); g++) {
                TrackGroup group = mapped.get(g);
                supports[r][g] = new int[group.length];
                for (int t = 0; t < group.length; t++) {
                    supports[r][g][t] = rendererCapabilities[r].supportsFormat(group.getFormat(t));
                }
            }
        }
        MappingTrackSelector.MappedTrackInfo info =
                new MappingTrackSelector.MappedTrackInfo(types, rendererGroups, supports);
        Parameters parameters = getParameters(periodId, timeline, info);
        Pair<RendererConfiguration[], ExoTrackSelection[]> hookSelection =
                selectTracks(info, supports, new int[rendererCount], periodId, timeline, isLoading);
        ExoTrackSelection[] selections = new ExoTrackSelection[rendererCount];
        RendererConfiguration[] configurations = new RendererConfiguration[rendererCount];
        for (int r = 0; r < rendererCount; r++) {
            TrackSelectionOverride override = findOverride(parameters, rendererGroups[r]);
            if (parameters.getRendererDisabled(r)) {
                selections[r] = null;
            } else if (r < hookSelection.second.length && hookSelection.second[r] != null) {
                selections[r] = hookSelection.second[r];
            } else if (override != null) {
                selections[r] = override.trackIndices.isEmpty() ? null
                        : new FixedTrackSelection(override.mediaTrackGroup, override.trackIndices.get(0));
            } else if (rendererGroups[r].length > 0 && rendererGroups[r].get(0).length > 0) {
                selections[r] = new FixedTrackSelection(rendererGroups[r].get(0), 0);
            }
            if (selections[r] != null) {
                configurations[r] = new RendererConfiguration();
            }
        }
        List<Tracks.Group> trackInfo = new ArrayList<>();
        for (int r = 0; r < rendererCount; r++) {
            for (int g = 0; g < rendererGroups[r].length; g++) {
                TrackGroup group = rendererGroups[r].get(g);
                boolean[] selected = new boolean[group.length];
                if (selections[r] != null && selections[r].getTrackGroup() == group) {
                    selected[selections[r].getSelectedIndexInTrackGroup()] = true;
                }
                trackInfo.add(new Tracks.Group(group, false, supports[r][g], selected));
            }
        }
        return new TrackSelectorResult(configurations, selections, new Tracks(trackInfo), info);
    }

    private static TrackSelectionOverride findOverride(Parameters parameters, TrackGroupArray groups) {
        for (int g = 0; g < groups.length; g++) {
            TrackSelectionOverride override = parameters.overrides.get(groups.get(g));
            if (override != null) return override;
        }
        return null;
    }

    public static final class Parameters {
        public static final Parameters DEFAULT_WITHOUT_CONTEXT = new Parameters();

        private Parameters() {}

        /** The overrides by group, and the renderers that play nothing. */
        public Map<TrackGroup, TrackSelectionOverride> overrides = Collections.emptyMap();
        private Set<Integer> disabledRenderers = Collections.emptySet();

        private Parameters(Builder builder) {
            overrides = Collections.unmodifiableMap(new LinkedHashMap<>(builder.overrides));
            disabledRenderers = Collections.unmodifiableSet(new HashSet<>(builder.disabledRenderers));
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        public Builder buildUpon() {
            Builder builder = new Builder();
            builder.overrides.putAll(overrides);
            builder.disabledRenderers.addAll(disabledRenderers);
            return builder;
        }

        public static final class Builder extends TrackSelectionParameters.Builder {
            private final Set<Integer> disabledRenderers = new HashSet<>();

            public Builder setRendererDisabled(int rendererIndex, boolean disabled) {
                if (disabled) {
                    disabledRenderers.add(rendererIndex);
                } else {
                    disabledRenderers.remove(rendererIndex);
                }
                return this;
            }

            @Override
            public Builder addOverride(TrackSelectionOverride override) {
                super.addOverride(override);
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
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
