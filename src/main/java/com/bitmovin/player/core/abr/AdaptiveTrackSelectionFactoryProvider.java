/*
 * Supplies ListenerAdaptiveTrackSelection.AdaptiveFactory instances as a dagger Factory. A single
 * provider is shared through a lazily loaded holder class, and get() builds a new factory on every
 * call.
 */
package com.bitmovin.player.core.abr;

import dagger.internal.Factory;

public final class AdaptiveTrackSelectionFactoryProvider implements Factory<ListenerAdaptiveTrackSelection.AdaptiveFactory> {

  private static final class InstanceHolder {
    private static final AdaptiveTrackSelectionFactoryProvider instance = new AdaptiveTrackSelectionFactoryProvider();
  }

  public static AdaptiveTrackSelectionFactoryProvider getInstance() {
    return InstanceHolder.instance;
  }

  public static ListenerAdaptiveTrackSelection.AdaptiveFactory createFactory() {
    return new ListenerAdaptiveTrackSelection.AdaptiveFactory();
  }

  @Override
  public ListenerAdaptiveTrackSelection.AdaptiveFactory get() {
    // Delegates to createFactory, so no factory instance is cached or reused.
    return createFactory();
  }
}
