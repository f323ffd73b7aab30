/*
 * Supplies PlayerErrorEmitter instances for dependency injection. create wraps the two providers
 * in a factory, and get pulls a Context and a PlayerEventEmitter from them. It hands both to
 * newInstance, the one place where the constructor is called.
 */
package com.bitmovin.player.core.messages;

import android.content.Context;

import com.bitmovin.player.core.event.PlayerEventEmitter;

import javax.inject.Provider;
import dagger.internal.Factory;

/**
 * Each get builds a new PlayerErrorEmitter, reading both providers at call time.
 */
public final class PlayerErrorEmitterFactory implements Factory<PlayerErrorEmitter> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the PlayerEventEmitter that is passed to each new emitter as its second constructor
   * argument.
   */
  private final Provider<PlayerEventEmitter> configProvider;

  public PlayerErrorEmitterFactory(Provider<Context> contextProvider,
      Provider<PlayerEventEmitter> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public PlayerErrorEmitter get() {
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static PlayerErrorEmitterFactory create(Provider<Context> contextProvider,
      Provider<PlayerEventEmitter> configProvider) {
    return new PlayerErrorEmitterFactory(contextProvider, configProvider);
  }

  /**
   * Skips the providers, for callers that already hold both values.
   */
  public static PlayerErrorEmitter newInstance(Context context, PlayerEventEmitter config) {
    // Nothing is cached here, so two calls give two separate emitters.
    return new PlayerErrorEmitter(context, config);
  }
}
