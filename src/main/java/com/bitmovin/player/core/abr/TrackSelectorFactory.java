package com.bitmovin.player.core.abr;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Each get builds a new selector from the track selection factory the provider returns at that
 * moment.
 */
public final class TrackSelectorFactory implements Factory<CodecPriorityTrackSelector> {
  private final Provider<ExoTrackSelection.Factory> factoryProvider;

  public TrackSelectorFactory(Provider<ExoTrackSelection.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CodecPriorityTrackSelector get() {
    return newInstance(factoryProvider.get());
  }

  public static TrackSelectorFactory create(
      Provider<ExoTrackSelection.Factory> factoryProvider) {
    return new TrackSelectorFactory(factoryProvider);
  }

  public static CodecPriorityTrackSelector newInstance(ExoTrackSelection.Factory factory) {
    return new CodecPriorityTrackSelector(factory);
  }
}
