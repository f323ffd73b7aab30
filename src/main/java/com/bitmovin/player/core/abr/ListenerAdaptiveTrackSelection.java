package com.bitmovin.player.core.abr;

import com.bitmovin.media3.common.TrackGroup;
import com.bitmovin.media3.exoplayer.source.chunk.MediaChunk;
import com.bitmovin.media3.exoplayer.source.chunk.MediaChunkIterator;
import com.bitmovin.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import com.bitmovin.media3.exoplayer.upstream.BandwidthMeter;
import com.bitmovin.media3.common.util.Clock;

import java.util.List;

/**
 * Extension of {@link AdaptiveTrackSelection} which makes the experimental {@link SelectionListener} available.
 */
public class ListenerAdaptiveTrackSelection extends AdaptiveTrackSelection {

  /**
   * Listener which can override the track chosen by the adaptive track selection.
   */
  public interface SelectionListener {
    /**
     * Selects a track to play from the given format group.
     *
     * @param group The track group to select a format from.
     * @param previousCandidateIndex The index in the track group of the format selected
     *                              before this update.
     * @param currentCandidateIndex The index in the track group of the format ideal for
     *                              selection.
     * @return The index in the track group of the format to select.
     */
    int selectTrack(TrackGroup group, int previousCandidateIndex, int currentCandidateIndex);
  }

  /**
   * Factory for creating instances of {@link ListenerAdaptiveTrackSelection}.
   */
  public static final class AdaptiveFactory extends AdaptiveTrackSelection.Factory {
    @Override
    protected AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup trackGroup, int[] tracks,
                                               int type, BandwidthMeter bandwidthMeter,
                                               List<AdaptationCheckpoint> adaptationCheckpoints) {

      // Passes the factory's configured values through unchanged, so only the listener hook
      // differs from the base selection.
      return new ListenerAdaptiveTrackSelection(trackGroup, tracks, type, bandwidthMeter, minDurationForQualityIncreaseMs,
              maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, maxWidthToDiscard,
              maxHeightToDiscard, bandwidthFraction, bufferedFractionToLiveEdgeForQualityIncrease, adaptationCheckpoints, clock);
    }
  }

  /**
   * Listener that may override the selected track.
   */
  private SelectionListener listener;

  public ListenerAdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, BandwidthMeter bandwidthMeter, long minDurationForQualityIncreaseMs, long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs, int maxWidthToDiscard, int maxHeightToDiscard, float bandwidthFraction, float bufferedFractionToLiveEdgeForQualityIncrease, List<AdaptationCheckpoint> adaptationCheckpoints, Clock clock) {
    super(group, tracks, type, bandwidthMeter, minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, maxWidthToDiscard, maxHeightToDiscard, bandwidthFraction, bufferedFractionToLiveEdgeForQualityIncrease, adaptationCheckpoints, clock);
  }

  /**
   * Sets the listener that may override the selected track.
   */
  public void setListener(SelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                  List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
    // Captured before the base update changes selectedIndex, so the listener sees both the
    // previous and the new choice.
    int currentIndex = selectedIndex;

    super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);

    if (listener == null) {
      return;
    }

    // The group is built from this selection's formats, so the listener's indices refer to those
    // formats, not the original track group.
    int candidateIndex = this.listener.selectTrack(new TrackGroup(formats), currentIndex, selectedIndex);

    // Results outside 0 to length minus 1, including negatives, are ignored and the base choice
    // stays.
    if (candidateIndex >= 0 && candidateIndex < length) {
      selectedIndex = candidateIndex;
      if (currentIndex != selectedIndex) {
        // The reason is set only when the listener's choice differs from the index held before
        // this update.
        reason = 10_000;
      }
    }
  }
}
