/*
 * Supplies DefaultImpressionService to Dagger. Its dependencies include Android SharedPreferences,
 * an HttpClient and a ClockProvider besides player state and event sources. get() queries each of
 * the eight stored providers and passes the results by position to the static create, which builds
 * a new service on every call.
 */
package com.bitmovin.player.core.impression;

import android.content.SharedPreferences;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.media.ClockProvider;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.HttpClient;
import com.bitmovin.player.core.source.ScopeManager;
import com.bitmovin.player.core.store.PlayerStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PreferencesStateProviderFactory implements Factory<DefaultImpressionService> {
    private final Provider<ScopeProvider> scopeProvider;
    /**
     * The field names do not match the types they hold. sessionProvider supplies the PlayerStore,
     * trackProvider the PlayerEventEmitter, settingsProvider the ScopeManager, and
     * connectivityProvider the ConfigService.
     */
    private final Provider<PlayerStore> sessionProvider;
    private final Provider<PlayerEventEmitter> trackProvider;
    private final Provider<ScopeManager> settingsProvider;
    private final Provider<ConfigService> connectivityProvider;
    private final Provider<SharedPreferences> preferencesProvider;
    /**
     * eventProvider supplies the HttpClient and configProvider the ClockProvider; both are passed
     * last to create, in that order.
     */
    private final Provider<HttpClient> eventProvider;
    private final Provider<ClockProvider> configProvider;

    public PreferencesStateProviderFactory(Provider<ScopeProvider> scopeProvider, Provider<PlayerStore> sessionProvider, Provider<PlayerEventEmitter> trackProvider, Provider<ScopeManager> settingsProvider, Provider<ConfigService> connectivityProvider, Provider<SharedPreferences> preferencesProvider, Provider<HttpClient> eventProvider, Provider<ClockProvider> configProvider) {
        this.scopeProvider = scopeProvider;
        this.sessionProvider = sessionProvider;
        this.trackProvider = trackProvider;
        this.settingsProvider = settingsProvider;
        this.connectivityProvider = connectivityProvider;
        this.preferencesProvider = preferencesProvider;
        this.eventProvider = eventProvider;
        this.configProvider = configProvider;
    }

    /**
     * The parameter order here must match the order of the provider calls in get(), because values
     * are matched by position, not by name.
     */
    public static DefaultImpressionService create(ScopeProvider scopeProvider, PlayerStore playerStore, PlayerEventEmitter playerEventEmitter, ScopeManager scopeManager, ConfigService configService, SharedPreferences sharedPreferences, HttpClient httpClient, ClockProvider clockProvider) {
        return new DefaultImpressionService(scopeProvider, playerStore, playerEventEmitter, scopeManager, configService, sharedPreferences, httpClient, clockProvider);
    }

    /**
     * Static counterpart of the constructor, with the same parameter order; the providers are only
     * stored and are first queried in get().
     */
    public static PreferencesStateProviderFactory createFromProviders(Provider<ScopeProvider> scopeProvider, Provider<PlayerStore> sessionProvider, Provider<PlayerEventEmitter> trackProvider, Provider<ScopeManager> settingsProvider, Provider<ConfigService> connectivityProvider, Provider<SharedPreferences> preferencesProvider, Provider<HttpClient> eventProvider, Provider<ClockProvider> configProvider) {
        return new PreferencesStateProviderFactory(scopeProvider, sessionProvider, trackProvider, settingsProvider, connectivityProvider, preferencesProvider, eventProvider, configProvider);
    }

    @Override // dagger.internal.Factory
    public DefaultImpressionService get() {
        // Queries every provider again on each call, then builds a new service; whether
        // SharedPreferences or the client are shared depends on their bindings.
        return create(this.scopeProvider.get(), this.sessionProvider.get(), this.trackProvider.get(), this.settingsProvider.get(), this.connectivityProvider.get(), this.preferencesProvider.get(), this.eventProvider.get(), this.configProvider.get());
    }
}
