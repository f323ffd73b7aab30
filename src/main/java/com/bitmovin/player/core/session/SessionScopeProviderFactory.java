/*
 * Supplies SessionScope to Dagger. The constructor stores six providers, covering the scope
 * provider, player events, scope manager, config service, deficiency emitter and HTTP client.
 * get() queries them all and passes the results by position to the static create, which builds a
 * new SessionScope on every call.
 */
package com.bitmovin.player.core.session;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.messages.DeficiencyEmitter;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.HttpClient;
import com.bitmovin.player.core.source.ScopeManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionScopeProviderFactory implements Factory<SessionScope> {
    private final Provider<ScopeProvider> scopeProvider;
    /**
     * The field names do not match their types: trackProvider supplies the PlayerEventEmitter,
     * settingsProvider the ScopeManager, and connectivityProvider the ConfigService.
     */
    private final Provider<PlayerEventEmitter> trackProvider;
    private final Provider<ScopeManager> settingsProvider;
    private final Provider<ConfigService> connectivityProvider;
    /**
     * deviceProvider supplies the DeficiencyEmitter, which is passed fifth to create, and
     * eventProvider supplies the HttpClient, which is passed last.
     */
    private final Provider<DeficiencyEmitter> deviceProvider;
    private final Provider<HttpClient> eventProvider;

    public SessionScopeProviderFactory(Provider<ScopeProvider> scopeProvider, Provider<PlayerEventEmitter> trackProvider, Provider<ScopeManager> settingsProvider, Provider<ConfigService> connectivityProvider, Provider<DeficiencyEmitter> deviceProvider, Provider<HttpClient> eventProvider) {
        this.scopeProvider = scopeProvider;
        this.trackProvider = trackProvider;
        this.settingsProvider = settingsProvider;
        this.connectivityProvider = connectivityProvider;
        this.deviceProvider = deviceProvider;
        this.eventProvider = eventProvider;
    }

    /**
     * Values are matched by position, so this parameter order must stay in step with the provider
     * calls in get().
     */
    public static SessionScope create(ScopeProvider scopeProvider, PlayerEventEmitter playerEventEmitter, ScopeManager scopeManager, ConfigService configService, DeficiencyEmitter deficiencyEmitter, HttpClient httpClient) {
        return new SessionScope(scopeProvider, playerEventEmitter, scopeManager, configService, deficiencyEmitter, httpClient);
    }

    /**
     * Static counterpart of the constructor, with the same parameter order; no provider is queried
     * until get().
     */
    public static SessionScopeProviderFactory createFromProviders(Provider<ScopeProvider> scopeProvider, Provider<PlayerEventEmitter> trackProvider, Provider<ScopeManager> settingsProvider, Provider<ConfigService> connectivityProvider, Provider<DeficiencyEmitter> deviceProvider, Provider<HttpClient> eventProvider) {
        return new SessionScopeProviderFactory(scopeProvider, trackProvider, settingsProvider, connectivityProvider, deviceProvider, eventProvider);
    }

    @Override // dagger.internal.Factory
    public SessionScope get() {
        // Queries every provider again on each call, so each SessionScope gets whatever instances
        // the bindings return at that moment.
        return create(this.scopeProvider.get(), this.trackProvider.get(), this.settingsProvider.get(), this.connectivityProvider.get(), this.deviceProvider.get(), this.eventProvider.get());
    }
}
