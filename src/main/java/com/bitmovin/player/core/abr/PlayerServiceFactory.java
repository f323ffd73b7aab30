package com.bitmovin.player.core.abr;

import com.bitmovin.player.core.state.Store;
import com.bitmovin.player.core.source.SourceProvider;

import provider.ProviderSource;
import factory.ValueFactory;

/**
 * Each get builds a new TrackParametersUpdater, reading both providers at call time.
 */
public final class PlayerServiceFactory implements ValueFactory<TrackParametersUpdater> {
  private final ProviderSource<Store> coreProvider;

  private final ProviderSource<SourceProvider> configProvider;

  public PlayerServiceFactory(ProviderSource<Store> coreProvider,
      ProviderSource<SourceProvider> configProvider) {
    this.coreProvider = coreProvider;
    this.configProvider = configProvider;
  }

  @Override
  public TrackParametersUpdater get() {
    return newInstance(coreProvider.get(), configProvider.get());
  }

  public static PlayerServiceFactory create(ProviderSource<Store> coreProvider,
      ProviderSource<SourceProvider> configProvider) {
    return new PlayerServiceFactory(coreProvider, configProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static TrackParametersUpdater newInstance(Store core, SourceProvider config) {
    return new TrackParametersUpdater(core, config);
  }
}
