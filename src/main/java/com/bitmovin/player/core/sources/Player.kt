package com.bitmovin.player.core.sources

import android.os.Handler
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider
import com.bitmovin.media3.exoplayer.source.BaseMediaSource
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.offline.OfflineSourceConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.audio.TrackFormatMapper
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.DrmSessionProvider
import com.bitmovin.player.core.loader.MediaSourceManager
import com.bitmovin.player.core.loader.PeriodManager
import com.bitmovin.player.core.loader.PeriodTrackingMediaSource
import com.bitmovin.player.core.media.MetadataTrack
import com.bitmovin.player.core.media.toMediaItem
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.metadata.MetadataHolder
import com.bitmovin.player.core.offline.getStreamKeys
import com.bitmovin.player.core.source.InternalSource
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.source.SourceSubscription
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.availableAudioTracks
import com.bitmovin.player.core.thumbnail.ThumbnailService
import com.bitmovin.player.core.time.isLive
import com.bitmovin.player.core.track.DownloadQualityListener

/**
 * A source of the player, made from its [config]: [mediaSourceProvider] gives the engine media source
 * for the config's type, whose loads the [downloadQualityListener] follows and whose preparation
 * and periods the [mediaSourceManager] hears of until release. Its events go to its own [eventEmitter], the one its
 * parts share (its download quality listener's); whether it is active and loaded is read from the
 * store (its download quality listener's too).
 *
 * [sourceProvider] and [subtitleMapper] are not called on this path: side-loaded subtitles ride on
 * the media item. The parts that the source's component joins ([deficiencyService], [trackFormatMapper],
 * [drmSessionProvider], [metadataTrack], [thumbnailService]) are set by it, as the constructor that
 * [PlayerFactory] calls does not carry them.
 */
internal class Player(
    override val id: String,
    private val playerConfig: PlayerConfig,
    private val handler: Handler,
    private val sourceProvider: SourceProvider,
    private val mediaSourceManager: MediaSourceManager,
    override val config: SourceConfig,
    private val mediaSourceFactoryProvider: MediaSourceFactoryProvider,
    private val subtitleMapper: SubtitleMapper,
    private val downloadQualityListener: DownloadQualityListener,
) : InternalSource {
    private val store get() = downloadQualityListener.store.playerStore
    private val session get() = store.get(PlaybackSession::class, id)
    private val subscriptions = mutableListOf<SourceSubscription>()

    override val eventEmitter: SourceEventEmitter get() = downloadQualityListener.eventEmitter
    override lateinit var deficiencyService: DeficiencyService
    override lateinit var trackFormatMapper: TrackFormatMapper
    override lateinit var drmSessionProvider: DrmSessionProvider
    override lateinit var metadataTrack: MetadataTrack<MetadataHolder>
    override var thumbnailService: ThumbnailService? = null

    override val mediaSourceProvider = MediaSourceProvider { createMediaSource(it) }

    override val isActive get() = store.playbackState.activeSourceId.value == id

    override val loadingState get() = session.loadingState.value

    override val isLive get() = session.windowInformation.value?.isLive == true

    override val availableAudioTracks get() = session.availableAudioTracks ?: emptyList()

    /** None: the levels are the engine's, which this source does not see. */
    override fun getBufferLevel(bufferType: BufferType, mediaType: MediaType): BufferLevel? = null

    override fun addSourceListener(subscription: SourceSubscription) {
        subscriptions.add(subscription)
    }

    override fun release() {
        subscriptions.forEach { it.dispose() }
        subscriptions.clear()
        downloadQualityListener.dispose()
        mediaSourceManager.dispose()
    }

    private fun createMediaSource(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource {
        val dependencies = SourceDependencies(drmSessionManagerProvider)
        // The id as the tag lets the engine's items be matched back to this source; an offline content's
        // item keeps to the streams downloaded for it, an online one's to all.
        val streamKeys = (config as? OfflineSourceConfig)?.offlineContent?.getStreamKeys()
        val mediaItem = toMediaItem(streamKeys, playerConfig).buildUpon()
            .setSubtitleConfigurations(config.subtitleTracks.mapNotNull { SubtitleTrackUtils.toSubtitleConfiguration(it) })
            .build()
        val mediaSource: BaseMediaSource = when (config.type) {
            SourceType.Dash -> mediaSourceFactoryProvider.createDashFactory(dependencies).createMediaSource(mediaItem)
            SourceType.Hls -> mediaSourceFactoryProvider.createHlsFactory(dependencies).createMediaSource(mediaItem)
            SourceType.Smooth -> mediaSourceFactoryProvider.createSsFactory(dependencies).createMediaSource(mediaItem)
            SourceType.Progressive -> mediaSourceFactoryProvider.createSubtitleFactory(dependencies).createMediaSource(mediaItem)
        }
        mediaSource.addEventListener(handler, downloadQualityListener)
        // The engine gets it through the period tracking, which reports the source and its periods to
        // the manager; early preparation off, as the engine's own lazy preparation.
        return PeriodTrackingMediaSource(mediaSource, PeriodManager(mediaSource, mediaSourceManager, false), mediaSourceManager)
    }
}
