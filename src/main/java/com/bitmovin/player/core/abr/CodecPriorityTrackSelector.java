package com.bitmovin.player.core.abr;

import android.util.Pair;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.common.Timeline;
import com.bitmovin.media3.exoplayer.RendererConfiguration;
import com.bitmovin.media3.exoplayer.source.MediaSource;
import com.bitmovin.media3.exoplayer.trackselection.DefaultTrackSelector;
import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector;
import com.bitmovin.player.core.exoplayer.TimelineUtilsKt;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Track selector which is based on {@link DefaultTrackSelector}.
 */
public class CodecPriorityTrackSelector extends DefaultTrackSelector {
  public interface UnsupportedTrackListener {
    void onTrackNotSupported(String trackType, Format format);
  }

  /**
   * Both maps start null, so the put, remove and lookup methods need a setter call first.
   */
  private Map<String, List<String>> videoCodecPriorities;
  private Map<String, List<String>> audioCodecPriorities;
  private ListenerAdaptiveTrackSelection.SelectionListener videoListener;
  private ListenerAdaptiveTrackSelection.SelectionListener audioListener;
  private UnsupportedTrackListener unsupportedTrackListener;
  private ParametersOverride parametersOverride;

  public CodecPriorityTrackSelector(ExoTrackSelection.Factory trackSelectionFactory) {
    super(Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory);
  }

  /**
   * Returns the format id without its trailing ":emsg" for emsg formats only, else null.
   * For example, id "abc:emsg" gives "abc".
   */
  private static String getEmsgSchemeId(Format format) {
    String sampleMimeType = format.sampleMimeType;
    if ("application/x-emsg".equals(sampleMimeType)) {
      if (format.id != null && format.id.endsWith(":emsg")) {
        // Strip the ":emsg" suffix from the format id
        return format.id.substring(0, format.id.length() - 5);
      }
    }
    return null;
  }

  public void invalidateSelection() {
    super.invalidate();
  }

  /**
   * Sets the listener to be used for video track selection.
   */
  public void setVideoListener(ListenerAdaptiveTrackSelection.SelectionListener listener) {
    videoListener = listener;
  }

  /**
   * Sets the listener to be used for audio track selection.
   */
  public void setAudioListener(ListenerAdaptiveTrackSelection.SelectionListener listener) {
    audioListener = listener;
  }

  /**
   * Sets the listener notified about tracks that are not supported for adaptation.
   */
  public void setUnsupportedTrackListener(UnsupportedTrackListener listener) {
    this.unsupportedTrackListener = listener;
  }


  /**
   * Sets the parameters override to be used for track selection.
   */
  public void setParametersOverride(ParametersOverride parametersOverride) {
    this.parametersOverride = parametersOverride;
  }

  /**
   * Removes codec priority for the given audio codec.
   */
  public void removeAudioCodecPriority(String name) {
    audioCodecPriorities.remove(name);
  }

  /**
   * Puts codec priority for the given audio codec.
   */
  public void putAudioCodecPriority(String name, List<String> priorities) {
    audioCodecPriorities.put(name, priorities);
  }

  /**
   * Sets codec priorities for audio codecs.
   */
  public void setAudioCodecPriorities(Map<String, List<String>> audioCodecPriorities) {
    this.audioCodecPriorities = audioCodecPriorities;
  }

  /**
   * Removes codec priority for the given video codec.
   */
  public void removeVideoCodecPriority(String name) {
    videoCodecPriorities.remove(name);
  }

  /**
   * Puts codec priority for the given video codec.
   */
  public void putVideoCodecPriority(String name, List<String> priorities) {
    videoCodecPriorities.put(name, priorities);
  }

  /**
   * Sets codec priorities for video codecs.
   */
  public void setVideoCodecPriorities(Map<String, List<String>> videoCodecPriorities) {
    this.videoCodecPriorities = videoCodecPriorities;
  }

  @Override
  protected List<String> getAudioCodecPriorities(String sampleMimeType) {
    // A MIME type without an entry gets an empty list, never null.
    List<String> codecPriorities = audioCodecPriorities.get(sampleMimeType);
    return codecPriorities == null ? Collections.emptyList() : codecPriorities;
  }

  @Override
  protected List<String> getVideoCodecPriorities(String sampleMimeType) {
    // A MIME type without an entry gets an empty list, never null.
    List<String> codecPriorities = videoCodecPriorities.get(sampleMimeType);
    return codecPriorities == null ? Collections.emptyList() : codecPriorities;
  }

  @Override
  protected void onTrackNotSupportedForAdaptation(String trackType, Format format) {
    if (unsupportedTrackListener != null) {
      unsupportedTrackListener.onTrackNotSupported(trackType, format);
    }
  }

  @Override
  protected Parameters getParameters(MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline, MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    Parameters parameters = super.getParameters(mediaPeriodId, timeline, mappedTrackInfo);

    String sourceId = TimelineUtilsKt.getSourceIdForPeriod(timeline, mediaPeriodId);
    // Without a source id for the period or without an override, the base parameters are used
    // unchanged.
    if (sourceId == null || parametersOverride == null) {
      return parameters;
    }

    return parametersOverride.applyOverride(parameters, sourceId, mediaPeriodId, mappedTrackInfo);
  }

  @Override
  protected Pair<RendererConfiguration[], ExoTrackSelection[]> selectTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupports, int[] rendererMixedMimeTypeAdaptationSupport, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline, Boolean isLoading) {
    Pair<RendererConfiguration[], ExoTrackSelection[]> selectedTracks = super.selectTracks(mappedTrackInfo, rendererFormatSupports, rendererMixedMimeTypeAdaptationSupport, mediaPeriodId, timeline, isLoading);

    // While loading, the new selections get no listeners attached.
    if (isLoading) {
      return selectedTracks;
    }

    for (int i = 0; i < selectedTracks.second.length; i++) {
      ExoTrackSelection selection = selectedTracks.second[i];

      if (selection instanceof ListenerAdaptiveTrackSelection) {
        // Other renderer types get no listener.
        switch (mappedTrackInfo.getRendererType(i)) {
          case C.TRACK_TYPE_AUDIO:
            ((ListenerAdaptiveTrackSelection) selection).setListener(audioListener);
            break;
          case C.TRACK_TYPE_VIDEO:
            ((ListenerAdaptiveTrackSelection) selection).setListener(videoListener);
            break;
        }
      }
    }

    return selectedTracks;
  }

  @Override
  protected boolean shouldExcludeOtherTrack(Format format, String selectedSampleMimeType, String otherSampleMimeType) {
    String schemeId = getEmsgSchemeId(format);
    // Excludes an emsg format whose scheme id matches neither MIME type; non-emsg formats are
    // never excluded here.
    return schemeId != null && !schemeId.equals(selectedSampleMimeType) && !schemeId.equals(otherSampleMimeType);
  }
}
