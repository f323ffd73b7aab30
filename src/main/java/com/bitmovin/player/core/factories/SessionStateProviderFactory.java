/*
 * Supplies SessionState to Dagger. The constructor stores one provider for each of the eight
 * dependencies, including a plain String session id, and none is queried until get(). get() then
 * queries each provider and passes the results by position to the static create, which builds a
 * new SessionState on every call.
 */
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

public final class SessionStateProviderFactory implements Factory<SessionState> {
    /**
     * Provides the session id as a plain String and is queried again on every get().
     */
    private final Provider<String> sessionId;
    private final Provider<ScopeProvider> scopeProvider;
    private final Provider<SourceStore> sourceStoreProvider;
    private final Provider<SourceEventEmitter> sourceEventEmitterProvider;
    private final Provider<ExoPlayerAdapter> exoPlayerProvider;
    private final Provider<MetadataScheduleWriter<MetadataHolder>> metadataScheduleProvider;
    private final Provider<HlsPlaylistMapper> playlistMapper;
    private final Provider<DeficiencyService> deficiencyProvider;

    /**
     * Each argument is stored in the field with the same name, and none is queried here.
     */
    public SessionStateProviderFactory(Provider<String> sessionId, Provider<ScopeProvider> scopeProvider, Provider<SourceStore> sourceStoreProvider, Provider<SourceEventEmitter> sourceEventEmitterProvider, Provider<ExoPlayerAdapter> exoPlayerProvider, Provider<MetadataScheduleWriter<MetadataHolder>> metadataScheduleProvider, Provider<HlsPlaylistMapper> playlistMapper, Provider<DeficiencyService> deficiencyProvider) {
        this.sessionId = sessionId;
        this.scopeProvider = scopeProvider;
        this.sourceStoreProvider = sourceStoreProvider;
        this.sourceEventEmitterProvider = sourceEventEmitterProvider;
        this.exoPlayerProvider = exoPlayerProvider;
        this.metadataScheduleProvider = metadataScheduleProvider;
        this.playlistMapper = playlistMapper;
        this.deficiencyProvider = deficiencyProvider;
    }

    /**
     * The arguments go to the SessionState constructor in this exact order. get() supplies them in
     * the same order, so a change to the parameter order must also be made in get().
     */
    public static SessionState create(String sessionId, ScopeProvider scopeProvider, SourceStore sourceStore, SourceEventEmitter sourceEventEmitter, ExoPlayerAdapter exoPlayerAdapter, MetadataScheduleWriter<MetadataHolder> metadataSchedule, HlsPlaylistMapper hlsPlaylistMapper, DeficiencyService deficiencyService) {
        return new SessionState(sessionId, scopeProvider, sourceStore, sourceEventEmitter, exoPlayerAdapter, metadataSchedule, hlsPlaylistMapper, deficiencyService);
    }

    /**
     * Static counterpart of the constructor, with the same parameter order; the returned factory
     * holds the providers without querying them.
     */
    public static SessionStateProviderFactory createFromProviders(Provider<String> sessionId, Provider<ScopeProvider> scopeProvider, Provider<SourceStore> sourceStoreProvider, Provider<SourceEventEmitter> sourceEventEmitterProvider, Provider<ExoPlayerAdapter> exoPlayerProvider, Provider<MetadataScheduleWriter<MetadataHolder>> metadataScheduleProvider, Provider<HlsPlaylistMapper> playlistMapper, Provider<DeficiencyService> deficiencyProvider) {
        return new SessionStateProviderFactory(sessionId, scopeProvider, sourceStoreProvider, sourceEventEmitterProvider, exoPlayerProvider, metadataScheduleProvider, playlistMapper, deficiencyProvider);
    }

    @Override // dagger.internal.Factory
    public SessionState get() {
        // Each provider is queried in field order on every call. Whether a value is shared or new
        // each time depends on how its provider is bound.
        return create(this.sessionId.get(), this.scopeProvider.get(), this.sourceStoreProvider.get(), this.sourceEventEmitterProvider.get(), this.exoPlayerProvider.get(), this.metadataScheduleProvider.get(), this.playlistMapper.get(), this.deficiencyProvider.get());
    }
}
