package com.bitmovin.player.core.sources;

import android.os.Handler;

import com.bitmovin.player.api.PlayerConfig;
import com.bitmovin.player.core.loader.MediaSourceManager;
import com.bitmovin.player.core.source.SourceProvider;
import com.bitmovin.player.core.track.DownloadQualityListener;

/**
 * Every get() constructs a new Player, resolving all nine providers each time.
 */
public final class PlayerFactory implements ye.b_2<Player> {
    private final qg.a_2<PlayerConfig> configProvider;
    private final qg.a_2<MediaSourceManager> dataProvider;
    private final qg.a_2<DownloadQualityListener> drmProvider;
    private final qg.a_2<SourceProvider> eventProvider;
    private final qg.a_2<Handler> handlerProvider;
    /**
     * Field names do not match their types, for example drmProvider holds a
     * DownloadQualityListener. Go by the generic types.
     */
    private final qg.a_2<String> idProvider;
    private final qg.a_2<MediaSourceFactoryProvider> mediaSourceProvider;
    private final qg.a_2<SourceConfig> sourceProvider;
    private final qg.a_2<SubtitleMapper> subtitleProvider;

    /**
     * The parameter order here, from id through the DownloadQualityListener provider, is the order
     * create() and get() rely on.
     */
    public PlayerFactory(qg.a_2<String> idProvider, qg.a_2<PlayerConfig> configProvider, qg.a_2<Handler> handlerProvider, qg.a_2<SourceProvider> eventProvider, qg.a_2<MediaSourceManager> dataProvider, qg.a_2<SourceConfig> sourceProvider, qg.a_2<MediaSourceFactoryProvider> mediaSourceProvider, qg.a_2<SubtitleMapper> subtitleProvider, qg.a_2<DownloadQualityListener> drmProvider) {
        this.idProvider = idProvider;
        this.configProvider = configProvider;
        this.handlerProvider = handlerProvider;
        this.eventProvider = eventProvider;
        this.dataProvider = dataProvider;
        this.sourceProvider = sourceProvider;
        this.mediaSourceProvider = mediaSourceProvider;
        this.subtitleProvider = subtitleProvider;
        this.drmProvider = drmProvider;
    }

    /**
     * Argument order must match the Player constructor exactly.
     */
    public static Player newInstance(String id, PlayerConfig playerConfig, Handler handler, SourceProvider sourceProvider, MediaSourceManager mediaSourceManager, SourceConfig sourceConfig, MediaSourceFactoryProvider mediaSourceFactoryProvider, SubtitleMapper subtitleMapper, DownloadQualityListener downloadQualityListener) {
        return new Player(id, playerConfig, handler, sourceProvider, mediaSourceManager, sourceConfig, mediaSourceFactoryProvider, subtitleMapper, downloadQualityListener);
    }

    public static PlayerFactory create(qg.a_2<String> idProvider, qg.a_2<PlayerConfig> configProvider, qg.a_2<Handler> handlerProvider, qg.a_2<SourceProvider> eventProvider, qg.a_2<MediaSourceManager> dataProvider, qg.a_2<SourceConfig> sourceProvider, qg.a_2<MediaSourceFactoryProvider> mediaSourceProvider, qg.a_2<SubtitleMapper> subtitleProvider, qg.a_2<DownloadQualityListener> drmProvider) {
        return new PlayerFactory(idProvider, configProvider, handlerProvider, eventProvider, dataProvider, sourceProvider, mediaSourceProvider, subtitleProvider, drmProvider);
    }

    @Override
    public Player get() {
        // Providers are resolved in constructor order, so any side effects in them happen in that
        // order.
        return newInstance(this.idProvider.get(), this.configProvider.get(), this.handlerProvider.get(), this.eventProvider.get(), this.dataProvider.get(), this.sourceProvider.get(), this.mediaSourceProvider.get(), this.subtitleProvider.get(), this.drmProvider.get());
    }
}
