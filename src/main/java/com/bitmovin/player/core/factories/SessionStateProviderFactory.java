package com.bitmovin.player.core.factories;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.media.MetadataScheduleWriter;
import com.bitmovin.player.core.messages.DeficiencyService;
import com.bitmovin.player.core.metadata.MetadataHolder;
import com.bitmovin.player.core.store.SourceStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() queries all eight providers and builds a new SessionState; nothing is cached.
 */
public final class SessionStateProviderFactory implements Factory<SessionState> {
    private final Provider<String> sessionId;
    private final Provider<ScopeProvider> scopeProvider;
    private final Provider<SourceStore> sourceStoreProvider;
    private final Provider<SourceEventEmitter> trackProvider;
    private final Provider<ExoPlayerAdapter> sourceProvider;
    private final Provider<MetadataScheduleWriter<MetadataHolder>> eventDispatcherProvider;
    private final Provider<HlsPlaylistMapper> playlistMapper;
    private final Provider<DeficiencyService> settingsProvider;

    /**
     * Field names do not follow their types; each argument's position decides what it supplies.
     * For example, sourceStoreProvider carries the SourceStore, trackProvider the
     * SourceEventEmitter, sourceProvider the ExoPlayerAdapter and eventDispatcherProvider the
     * MetadataScheduleWriter.
     */
    public SessionStateProviderFactory(Provider<String> sessionId, Provider<ScopeProvider> scopeProvider, Provider<SourceStore> sourceStoreProvider, Provider<SourceEventEmitter> trackProvider, Provider<ExoPlayerAdapter> sourceProvider, Provider<MetadataScheduleWriter<MetadataHolder>> eventDispatcherProvider, Provider<HlsPlaylistMapper> playlistMapper, Provider<DeficiencyService> settingsProvider) {
        this.sessionId = sessionId;
        this.scopeProvider = scopeProvider;
        this.sourceStoreProvider = sourceStoreProvider;
        this.trackProvider = trackProvider;
        this.sourceProvider = sourceProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.playlistMapper = playlistMapper;
        this.settingsProvider = settingsProvider;
    }

    public static SessionState create(String sessionId, ScopeProvider scopeProvider, SourceStore sourceStore, SourceEventEmitter sourceEventEmitter, ExoPlayerAdapter exoPlayerAdapter, MetadataScheduleWriter<MetadataHolder> trackSelector, HlsPlaylistMapper hlsPlaylistMapper, DeficiencyService deficiencyService) {
        return new SessionState(sessionId, scopeProvider, sourceStore, sourceEventEmitter, exoPlayerAdapter, trackSelector, hlsPlaylistMapper, deficiencyService);
    }

    public static SessionStateProviderFactory createFromProviders(Provider<String> sessionId, Provider<ScopeProvider> scopeProvider, Provider<SourceStore> sourceStoreProvider, Provider<SourceEventEmitter> trackProvider, Provider<ExoPlayerAdapter> sourceProvider, Provider<MetadataScheduleWriter<MetadataHolder>> eventDispatcherProvider, Provider<HlsPlaylistMapper> playlistMapper, Provider<DeficiencyService> settingsProvider) {
        return new SessionStateProviderFactory(sessionId, scopeProvider, sourceStoreProvider, trackProvider, sourceProvider, eventDispatcherProvider, playlistMapper, settingsProvider);
    }

    @Override // dagger.internal.Factory
    public SessionState get() {
        // Providers are read in declaration order on every call, so each SessionState gets
        // whatever they return at that moment.
        return create(this.sessionId.get(), this.scopeProvider.get(), this.sourceStoreProvider.get(), this.trackProvider.get(), this.sourceProvider.get(), this.eventDispatcherProvider.get(), this.playlistMapper.get(), this.settingsProvider.get());
    }
}
