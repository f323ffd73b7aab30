package com.bitmovin.player.core.session;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.PlayerEventEmitter;
import com.bitmovin.player.core.messages.DeficiencyEmitter;
import com.bitmovin.player.core.source.ConfigService;
import com.bitmovin.player.core.source.HttpClient;
import com.bitmovin.player.core.source.ScopeManager;

import factory.ValueFactory;
import provider.ProviderSource;

/**
 * Builds a new SessionScope per get(), fetching all six dependencies from their providers each
 * time.
 */
public final class SessionScopeProviderFactory implements ValueFactory<SessionScope> {
    private final ProviderSource<ScopeProvider> scopeProvider;
    private final ProviderSource<PlayerEventEmitter> trackProvider;
    private final ProviderSource<ScopeManager> settingsProvider;
    private final ProviderSource<ConfigService> connectivityProvider;
    private final ProviderSource<DeficiencyEmitter> deviceProvider;
    private final ProviderSource<HttpClient> eventProvider;

    /**
     * Arguments map by position, not by field name. trackProvider supplies the PlayerEventEmitter,
     * settingsProvider the ScopeManager, connectivityProvider the ConfigService, deviceProvider
     * the DeficiencyEmitter and eventProvider the HttpClient.
     */
    public SessionScopeProviderFactory(ProviderSource<ScopeProvider> scopeProvider, ProviderSource<PlayerEventEmitter> trackProvider, ProviderSource<ScopeManager> settingsProvider, ProviderSource<ConfigService> connectivityProvider, ProviderSource<DeficiencyEmitter> deviceProvider, ProviderSource<HttpClient> eventProvider) {
        this.scopeProvider = scopeProvider;
        this.trackProvider = trackProvider;
        this.settingsProvider = settingsProvider;
        this.connectivityProvider = connectivityProvider;
        this.deviceProvider = deviceProvider;
        this.eventProvider = eventProvider;
    }

    public static SessionScope create(ScopeProvider scopeProvider, PlayerEventEmitter playerEventEmitter, ScopeManager scopeManager, ConfigService configService, DeficiencyEmitter deficiencyEmitter, HttpClient httpClient) {
        return new SessionScope(scopeProvider, playerEventEmitter, scopeManager, configService, deficiencyEmitter, httpClient);
    }

    public static SessionScopeProviderFactory createFromProviders(ProviderSource<ScopeProvider> scopeProvider, ProviderSource<PlayerEventEmitter> trackProvider, ProviderSource<ScopeManager> settingsProvider, ProviderSource<ConfigService> connectivityProvider, ProviderSource<DeficiencyEmitter> deviceProvider, ProviderSource<HttpClient> eventProvider) {
        return new SessionScopeProviderFactory(scopeProvider, trackProvider, settingsProvider, connectivityProvider, deviceProvider, eventProvider);
    }

    @Override // factory.ValueFactory
    public SessionScope get() {
        return create(this.scopeProvider.get(), this.trackProvider.get(), this.settingsProvider.get(), this.connectivityProvider.get(), this.deviceProvider.get(), this.eventProvider.get());
    }
}
