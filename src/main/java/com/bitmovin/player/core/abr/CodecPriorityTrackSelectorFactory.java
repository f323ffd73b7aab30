/*
 * Wires CodecPriorityTrackSelector into Dagger injection: create wraps a provider in a factory,
 * and get resolves that provider and passes its result to newInstance, the one place that calls
 * the selector's constructor.
 */
package com.bitmovin.player.core.abr;

import com.bitmovin.media3.exoplayer.trackselection.ExoTrackSelection;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Each get builds a new selector from the track selection factory the provider returns at that
 * moment.
 */
public final class CodecPriorityTrackSelectorFactory implements Factory<CodecPriorityTrackSelector> {
  private final Provider<ExoTrackSelection.Factory> factoryProvider;

  public CodecPriorityTrackSelectorFactory(Provider<ExoTrackSelection.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CodecPriorityTrackSelector get() {
    return newInstance(factoryProvider.get());
  }

  public static CodecPriorityTrackSelectorFactory create(
      Provider<ExoTrackSelection.Factory> factoryProvider) {
    return new CodecPriorityTrackSelectorFactory(factoryProvider);
  }

  /**
   * Shared by get and by callers already holding a track selection factory.
   */
  public static CodecPriorityTrackSelector newInstance(ExoTrackSelection.Factory factory) {
    return new CodecPriorityTrackSelector(factory);
  }
}
