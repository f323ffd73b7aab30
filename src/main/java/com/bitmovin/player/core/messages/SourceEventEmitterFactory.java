/*
 * Supplies the messages package's SourceEventEmitter for dependency injection. create wraps the
 * two providers, and get reads a Context and an event emitter from them and passes both to
 * newInstance, the only caller of the constructor.
 */
package com.bitmovin.player.core.messages;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Each get builds a new SourceEventEmitter, reading both providers at call time.
 */
public final class SourceEventEmitterFactory implements Factory<SourceEventEmitter> {
  private final Provider<Context> contextProvider;

  /**
   * This type is the event package's SourceEventEmitter, a different class from the messages
   * package's SourceEventEmitter that get returns. The qualified name keeps the two apart.
   */
  private final Provider<com.bitmovin.player.core.event.SourceEventEmitter> configProvider;

  public SourceEventEmitterFactory(Provider<Context> contextProvider,
      Provider<com.bitmovin.player.core.event.SourceEventEmitter> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SourceEventEmitter get() {
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static SourceEventEmitterFactory create(Provider<Context> contextProvider,
      Provider<com.bitmovin.player.core.event.SourceEventEmitter> configProvider) {
    return new SourceEventEmitterFactory(contextProvider, configProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static SourceEventEmitter newInstance(Context context, com.bitmovin.player.core.event.SourceEventEmitter config) {
    // A fresh instance is built on each call.
    return new SourceEventEmitter(context, config);
  }
}
