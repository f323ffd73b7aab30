package com.bitmovin.player.core.messages;

import android.content.Context;

import com.bitmovin.player.core.event.EventEmitter2;

import provider.ProviderSource;
import factory.ValueFactory;

/**
 * Each get builds a new PlayerErrorEmitter, reading both providers at call time.
 */
public final class ContextLinkedFactory implements ValueFactory<PlayerErrorEmitter> {
  private final ProviderSource<Context> contextProvider;

  private final ProviderSource<EventEmitter2> configProvider;

  public ContextLinkedFactory(ProviderSource<Context> contextProvider,
      ProviderSource<EventEmitter2> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public PlayerErrorEmitter get() {
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static ContextLinkedFactory create(ProviderSource<Context> contextProvider,
      ProviderSource<EventEmitter2> configProvider) {
    return new ContextLinkedFactory(contextProvider, configProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static PlayerErrorEmitter newInstance(Context context, EventEmitter2 config) {
    return new PlayerErrorEmitter(context, config);
  }
}
