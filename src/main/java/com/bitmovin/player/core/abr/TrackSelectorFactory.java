package com.bitmovin.player.core.abr;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

import provider.ProviderSource;
import factory.ValueFactory;

/**
 * Each get builds a new selector from the track selection factory the provider returns at that
 * moment.
 */
public final class TrackSelectorFactory implements ValueFactory<CodecPriorityTrackSelector> {
  private final ProviderSource<ExoTrackSelection.Factory> factoryProvider;

  public TrackSelectorFactory(ProviderSource<ExoTrackSelection.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CodecPriorityTrackSelector get() {
    return newInstance(factoryProvider.get());
  }

  public static TrackSelectorFactory create(
      ProviderSource<ExoTrackSelection.Factory> factoryProvider) {
    return new TrackSelectorFactory(factoryProvider);
  }

  public static CodecPriorityTrackSelector newInstance(ExoTrackSelection.Factory factory) {
    return new CodecPriorityTrackSelector(factory);
  }
}
