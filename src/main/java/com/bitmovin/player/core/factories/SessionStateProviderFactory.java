package com.bitmovin.player.core.factories;

import com.bitmovin.player.base.internal.util.ScopeProvider;
import com.bitmovin.player.core.event.SourceEventEmitter;
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.core.media.TrackSelector;
import com.bitmovin.player.core.messages.DeficiencyService;
import com.bitmovin.player.core.metadata.MetadataHolder;
import com.bitmovin.player.core.store.SourceStore;

import factory.ValueFactory;
import provider.ProviderSource;

/**
 * Each get() queries all eight providers and builds a new SessionState; nothing is cached.
 */
public final class SessionStateProviderFactory implements ValueFactory<SessionState> {
    private final ProviderSource<String> sessionId;
    private final ProviderSource<ScopeProvider> scopeProvider;
    private final ProviderSource<SourceStore> playbackInfoProvider;
    private final ProviderSource<SourceEventEmitter> trackProvider;
    private final ProviderSource<ExoPlayerAdapter> sourceProvider;
    private final ProviderSource<TrackSelector<MetadataHolder>> eventDispatcherProvider;
    private final ProviderSource<HlsPlaylistMapper> playlistMapper;
    private final ProviderSource<DeficiencyService> settingsProvider;

    /**
     * Field names do not follow their types; each argument's position decides what it supplies.
     * For example, playbackInfoProvider carries the SourceStore, trackProvider the
     * SourceEventEmitter, sourceProvider the ExoPlayerAdapter and eventDispatcherProvider the
     * TrackSelector.
     */
    public SessionStateProviderFactory(ProviderSource<String> sessionId, ProviderSource<ScopeProvider> scopeProvider, ProviderSource<SourceStore> playbackInfoProvider, ProviderSource<SourceEventEmitter> trackProvider, ProviderSource<ExoPlayerAdapter> sourceProvider, ProviderSource<TrackSelector<MetadataHolder>> eventDispatcherProvider, ProviderSource<HlsPlaylistMapper> playlistMapper, ProviderSource<DeficiencyService> settingsProvider) {
        this.sessionId = sessionId;
        this.scopeProvider = scopeProvider;
        this.playbackInfoProvider = playbackInfoProvider;
        this.trackProvider = trackProvider;
        this.sourceProvider = sourceProvider;
        this.eventDispatcherProvider = eventDispatcherProvider;
        this.playlistMapper = playlistMapper;
        this.settingsProvider = settingsProvider;
    }

    public static SessionState create(String sessionId, ScopeProvider scopeProvider, SourceStore sourceStore, SourceEventEmitter sourceEventEmitter, ExoPlayerAdapter exoPlayerAdapter, TrackSelector<MetadataHolder> trackSelector, HlsPlaylistMapper hlsPlaylistMapper, DeficiencyService deficiencyService) {
        return new SessionState(sessionId, scopeProvider, sourceStore, sourceEventEmitter, exoPlayerAdapter, trackSelector, hlsPlaylistMapper, deficiencyService);
    }

    public static SessionStateProviderFactory createFromProviders(ProviderSource<String> sessionId, ProviderSource<ScopeProvider> scopeProvider, ProviderSource<SourceStore> playbackInfoProvider, ProviderSource<SourceEventEmitter> trackProvider, ProviderSource<ExoPlayerAdapter> sourceProvider, ProviderSource<TrackSelector<MetadataHolder>> eventDispatcherProvider, ProviderSource<HlsPlaylistMapper> playlistMapper, ProviderSource<DeficiencyService> settingsProvider) {
        return new SessionStateProviderFactory(sessionId, scopeProvider, playbackInfoProvider, trackProvider, sourceProvider, eventDispatcherProvider, playlistMapper, settingsProvider);
    }

    @Override // factory.ValueFactory
    public SessionState get() {
        // Providers are read in declaration order on every call, so each SessionState gets
        // whatever they return at that moment.
        return create(this.sessionId.get(), this.scopeProvider.get(), this.playbackInfoProvider.get(), this.trackProvider.get(), this.sourceProvider.get(), this.eventDispatcherProvider.get(), this.playlistMapper.get(), this.settingsProvider.get());
    }
}
