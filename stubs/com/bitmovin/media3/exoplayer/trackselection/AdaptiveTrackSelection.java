// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Adapts the selected track of a group to the bandwidth; the engine opens its factory's settings,
// the selected index and reason and the formats to subclasses. With nothing loaded, the bandwidth
// never changes, so an update keeps the selected track.
package com.bitmovin.media3.exoplayer.trackselection;

import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.common.util.Clock;
import com.bitmovin.media3.exoplayer.source.chunk.MediaChunk;
import com.bitmovin.media3.exoplayer.source.chunk.MediaChunkIterator;
import com.bitmovin.media3.exoplayer.upstream.BandwidthMeter;

import java.util.List;

public class AdaptiveTrackSelection implements ExoTrackSelection {
    protected final int length;
    protected final Format[] formats;
    protected int selectedIndex;
    protected int reason;

    protected AdaptiveTrackSelection(TrackGroup group, int[] tracks, int type,
            BandwidthMeter bandwidthMeter, long minDurationForQualityIncreaseMs,
            long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs,
            int maxWidthToDiscard, int maxHeightToDiscard, float bandwidthFraction,
            float bufferedFractionToLiveEdgeForQualityIncrease,
            List<AdaptationCheckpoint> adaptationCheckpoints, Clock clock) {
        this.length = tracks.length;
        this.formats = new Format[tracks.length];
    }

    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs,
            long availableDurationUs, List<? extends MediaChunk> queue,
            MediaChunkIterator[] mediaChunkIterators) {}

    /** A point of the bandwidth-to-bitrate curve of an adaptation. */
    public static final class AdaptationCheckpoint {
    }

    public static class Factory implements ExoTrackSelection.Factory {
        protected final int minDurationForQualityIncreaseMs = 10_000;
        protected final int maxDurationForQualityDecreaseMs = 25_000;
        protected final int minDurationToRetainAfterDiscardMs = 25_000;
        protected final int maxWidthToDiscard = 1279;
        protected final int maxHeightToDiscard = 719;
        protected final float bandwidthFraction = 0.7f;
        protected final float bufferedFractionToLiveEdgeForQualityIncrease = 0.75f;
        protected final Clock clock = Clock.DEFAULT;

        /** Creates the selection of one group; subclasses give their own kind. */
        protected AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, int[] tracks,
                int type, BandwidthMeter bandwidthMeter,
                List<AdaptationCheckpoint> adaptationCheckpoints) {
            return new AdaptiveTrackSelection(group, tracks, type, bandwidthMeter,
                    minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs, maxWidthToDiscard, maxHeightToDiscard,
                    bandwidthFraction, bufferedFractionToLiveEdgeForQualityIncrease,
                    adaptationCheckpoints, clock);
        }
    }
}
