/*
 * Dagger factory for Player. Each get pulls nine dependencies from their providers and passes them
 * through newInstance to the Player constructor. The constructor, create, newInstance and get all
 * use one argument order: the String id, then PlayerConfig, Handler, SourceProvider and
 * MediaSourceManager, then SourceConfig, MediaSourceFactoryProvider, SubtitleMapper and
 * DownloadQualityListener. The fields are declared in a different order, which has no effect,
 * since each is assigned by name.
 */
package com.bitmovin.player.core.sources;

import android.os.Handler;

import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.api.source.SourceConfig;
import com.bitmovin.player.core.loader.MediaSourceManager;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.track.DownloadQualityListener;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class PlayerFactory implements Factory<Player> {
    private final Provider<PlayerConfig> configProvider;
    private final Provider<MediaSourceManager> mediaSourceManagerProvider;
    private final Provider<DownloadQualityListener> downloadQualityListenerProvider;
    private final Provider<SourceProvider> eventProvider;
    private final Provider<Handler> handlerProvider;
    /**
     * Field names do not match their types, for example eventProvider holds a
     * SourceProvider. Go by the generic types.
     */
    private final Provider<String> idProvider;
    private final Provider<MediaSourceFactoryProvider> mediaSourceProvider;
    private final Provider<SourceConfig> sourceProvider;
    private final Provider<SubtitleMapper> subtitleProvider;

    /**
     * Only stores the providers; none of them is resolved until get is called.
     */
    public PlayerFactory(Provider<String> idProvider, Provider<PlayerConfig> configProvider, Provider<Handler> handlerProvider, Provider<SourceProvider> eventProvider, Provider<MediaSourceManager> mediaSourceManagerProvider, Provider<SourceConfig> sourceProvider, Provider<MediaSourceFactoryProvider> mediaSourceProvider, Provider<SubtitleMapper> subtitleProvider, Provider<DownloadQualityListener> downloadQualityListenerProvider) {
        this.idProvider = idProvider;
        this.configProvider = configProvider;
        this.handlerProvider = handlerProvider;
        this.eventProvider = eventProvider;
        this.mediaSourceManagerProvider = mediaSourceManagerProvider;
        this.sourceProvider = sourceProvider;
        this.mediaSourceProvider = mediaSourceProvider;
        this.subtitleProvider = subtitleProvider;
        this.downloadQualityListenerProvider = downloadQualityListenerProvider;
    }

    /**
     * Lets callers that already hold all nine values build a Player without going through
     * providers.
     */
    public static Player newInstance(String id, PlayerConfig playerConfig, Handler handler, SourceProvider sourceProvider, MediaSourceManager mediaSourceManager, SourceConfig sourceConfig, MediaSourceFactoryProvider mediaSourceFactoryProvider, SubtitleMapper subtitleMapper, DownloadQualityListener downloadQualityListener) {
        return new Player(id, playerConfig, handler, sourceProvider, mediaSourceManager, sourceConfig, mediaSourceFactoryProvider, subtitleMapper, downloadQualityListener);
    }

    public static PlayerFactory create(Provider<String> idProvider, Provider<PlayerConfig> configProvider, Provider<Handler> handlerProvider, Provider<SourceProvider> eventProvider, Provider<MediaSourceManager> mediaSourceManagerProvider, Provider<SourceConfig> sourceProvider, Provider<MediaSourceFactoryProvider> mediaSourceProvider, Provider<SubtitleMapper> subtitleProvider, Provider<DownloadQualityListener> downloadQualityListenerProvider) {
        return new PlayerFactory(idProvider, configProvider, handlerProvider, eventProvider, mediaSourceManagerProvider, sourceProvider, mediaSourceProvider, subtitleProvider, downloadQualityListenerProvider);
    }

    @Override
    public Player get() {
        // Java evaluates these arguments left to right, so the providers are resolved in
        // constructor order. Each call yields a new Player.
        return newInstance(this.idProvider.get(), this.configProvider.get(), this.handlerProvider.get(), this.eventProvider.get(), this.mediaSourceManagerProvider.get(), this.sourceProvider.get(), this.mediaSourceProvider.get(), this.subtitleProvider.get(), this.downloadQualityListenerProvider.get());
    }
}
