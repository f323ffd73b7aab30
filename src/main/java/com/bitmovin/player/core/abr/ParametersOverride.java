package com.bitmovin.player.core.abr;

import com.bitmovin.media3.common.MediaPeriodId;
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector;
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector;

/**
 * Common ABR interface to allow applying custom modified parameters for different source.
 */
public interface ParametersOverride {

  /**
   * Applies an override to the parameters.
   *
   * @param parameters Parameters
   * @return Modified parameters
   */
  DefaultTrackSelector.Parameters applyOverride(DefaultTrackSelector.Parameters parameters, String sourceId, MediaPeriodId mediaPeriodId, MappingTrackSelector.MappedTrackInfo mappedTrackInfo);
}
