package com.bitmovin.player.core.messages;

import android.content.Context;

import com.bitmovin.player.core.event.EventEmitter3;

import provider.ProviderSource;
import factory.ValueFactory;

/**
 * Each get builds a new SourceEventEmitter, reading both providers at call time.
 */
public final class ContextConfigFactory implements ValueFactory<SourceEventEmitter> {
  private final ProviderSource<Context> contextProvider;

  private final ProviderSource<EventEmitter3> configProvider;

  public ContextConfigFactory(ProviderSource<Context> contextProvider,
      ProviderSource<EventEmitter3> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SourceEventEmitter get() {
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static ContextConfigFactory create(ProviderSource<Context> contextProvider,
      ProviderSource<EventEmitter3> configProvider) {
    return new ContextConfigFactory(contextProvider, configProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static SourceEventEmitter newInstance(Context context, EventEmitter3 config) {
    return new SourceEventEmitter(context, config);
  }
}
