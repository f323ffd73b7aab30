/*
 * Lets Dagger build TrackParametersUpdater objects: create or the constructor only stores the two
 * providers, and get later resolves them, player store first, and passes both to newInstance,
 * which calls the updater's constructor in that same order.
 */
package com.bitmovin.player.core.abr;

import com.bitmovin.player.core.store.PlayerStore;
import com.bitmovin.player.core.source.SourceProvider;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Each get builds a new TrackParametersUpdater, reading both providers at call time.
 */
public final class TrackParametersUpdaterFactory implements Factory<TrackParametersUpdater> {
  /**
   * Read again on each get, so a provider yielding a fresh store gives each updater its own.
   */
  private final Provider<PlayerStore> playerStoreProvider;

  private final Provider<SourceProvider> sourceProviderProvider;

  public TrackParametersUpdaterFactory(Provider<PlayerStore> playerStoreProvider,
      Provider<SourceProvider> sourceProviderProvider) {
    this.playerStoreProvider = playerStoreProvider;
    this.sourceProviderProvider = sourceProviderProvider;
  }

  @Override
  public TrackParametersUpdater get() {
    // If either provider throws, get throws and no updater is built.
    return newInstance(playerStoreProvider.get(), sourceProviderProvider.get());
  }

  public static TrackParametersUpdaterFactory create(Provider<PlayerStore> playerStoreProvider,
      Provider<SourceProvider> sourceProviderProvider) {
    return new TrackParametersUpdaterFactory(playerStoreProvider, sourceProviderProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static TrackParametersUpdater newInstance(PlayerStore store, SourceProvider sourceProvider) {
    return new TrackParametersUpdater(store, sourceProvider);
  }
}
