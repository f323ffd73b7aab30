package com.bitmovin.player.core.abr;

import com.bitmovin.player.core.store.PlayerStore;
import com.bitmovin.player.core.source.SourceProvider;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Each get builds a new TrackParametersUpdater, reading both providers at call time.
 */
public final class TrackParametersUpdaterFactory implements Factory<TrackParametersUpdater> {
  private final Provider<PlayerStore> coreProvider;

  private final Provider<SourceProvider> configProvider;

  public TrackParametersUpdaterFactory(Provider<PlayerStore> coreProvider,
      Provider<SourceProvider> configProvider) {
    this.coreProvider = coreProvider;
    this.configProvider = configProvider;
  }

  @Override
  public TrackParametersUpdater get() {
    return newInstance(coreProvider.get(), configProvider.get());
  }

  public static TrackParametersUpdaterFactory create(Provider<PlayerStore> coreProvider,
      Provider<SourceProvider> configProvider) {
    return new TrackParametersUpdaterFactory(coreProvider, configProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static TrackParametersUpdater newInstance(PlayerStore store, SourceProvider sourceProvider) {
    return new TrackParametersUpdater(store, sourceProvider);
  }
}
