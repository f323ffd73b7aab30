/*
 * Supplies thumbnails for one source from one of three places: a WebVTT track set in the source
 * config, image-stream playlists listed in an HLS multivariant playlist, or a DASH manifest that
 * is queried on each request. Once the source state reports loaded, the configured track is loaded
 * first and then the current timeline is examined. After that, each ExoPlayer timeline change
 * rechecks the HLS manifest unless a configured track was loaded. Parsed tracks go into the shared
 * ThumbnailTimelineStore, which getThumbnail reads when no DASH manifest is found for the source.
 * Loading and parsing run as coroutines in a main scope, and dispose cancels that scope, removes
 * the listener and clears the store.
 */
package com.bitmovin.player.core.thumbnail

import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.hls.HlsManifest
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.dash.UtcSourceResolver
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.findPeriodIndex
import com.bitmovin.player.core.exoplayer.findWindow
import com.bitmovin.player.core.exoplayer.getDashManifest
import com.bitmovin.player.core.imp.ImpThumbnailParser
import com.bitmovin.player.core.imp.Playlist
import com.bitmovin.player.core.imp.PlaylistParseResult
import com.bitmovin.player.core.imp.parseImageStreamPlaylist
import com.bitmovin.player.core.media.DeviceInformationProvider
import com.bitmovin.player.core.media.HlsManifestParser
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.onLoaded
import com.bitmovin.player.core.thumbnail2.DashThumbnailLoader
import com.bitmovin.player.core.thumbnail2.ThumbnailResult
import com.bitmovin.player.core.webvtt.WebVttThumbnailTrackParser
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * sourceId selects this source's window, period and config from the player-wide timeline and
 * source provider.
 */
internal class DefaultThumbnailService(
    private val sourceId: String,
    scopeProvider: ScopeProvider,
    private val store: SourceStore,
    private val eventEmitter: SourceEventEmitter,
    private val sourceProvider: SourceProvider,
    private val playerConfig: PlayerConfig,
    private val exoPlayer: ExoPlayerAdapter,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val deficiencyService: DeficiencyService,
    private val thumbnailTimelineStore: ThumbnailTimelineStore,
    private val webVttThumbnailTrackParser: WebVttThumbnailTrackParser,
    private val impThumbnailParser: ImpThumbnailParser,
    private val dashThumbnailTranslator: DashThumbnailLoader,
    private val hlsManifestParser: HlsManifestParser,
    private val dashBaseUrlRetrievalStrategy: UtcSourceResolver,
) : ThumbnailService {

    /**
     * Owns every coroutine started here, so cancelling it in dispose stops pending playlist
     * parsing and track loading.
     */
    private val mainScope = scopeProvider.createMainScope()

    /**
     * Holds only the most recent loadThumbnails run, so a new load can cancel an older one before
     * its tracks reach the store.
     */
    private var thumbnailJob: Job? = null

    private val timelineListener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            handleTimelineChanged(timeline)
        }
    }

    /**
     * Last HLS manifest seen for this source, compared by equality so that an unchanged manifest
     * is not parsed again; it is null when the window is missing or not HLS.
     */
    private var currentHlsManifest: HlsManifest? = null

    init {
        // The configured track is loaded before the timeline check so that thumbnailTrackProvided
        // is already set and handleTimelineChanged returns early for sources with an explicit
        // track.
        store.getState().onLoaded(mainScope) {
            loadConfiguredThumbnailTrack()
            handleTimelineChanged(exoPlayer.currentTimeline)
        }
        // The listener is registered right away, but handleTimelineChanged does nothing while the
        // source is still Unloaded.
        exoPlayer.addListener(timelineListener)
    }

    private fun handleTimelineChanged(timeline: Timeline) {
        // A configured WebVTT track takes priority over thumbnails found in the manifest.
        if (thumbnailTrackProvided) return
        if (isSourceUnloaded()) return

        val sourceWindow = timeline.findWindow(sourceId)
        val hlsManifest = sourceWindow?.manifest as? HlsManifest

        // A repeated manifest returns here; a switch to null is still recorded, but nothing is
        // loaded for it.
        if (currentHlsManifest == hlsManifest) return
        currentHlsManifest = hlsManifest

        // Image media playlists of live streams are only parsed when enabled in the tweaks config
        if (sourceWindow != null && isLiveImageParsingBlocked(sourceWindow, playerConfig.tweaksConfig)) return

        currentHlsManifest?.let { hlsManifest ->
            loadImageStreamThumbnails(hlsManifest)
        }
    }

    private fun loadImageStreamThumbnails(hlsManifest: HlsManifest) {
        mainScope.launch {
            val thumbnailPlaylists = mutableListOf<Playlist>()

            // Each multivariant tag beginning with #EXT-X-IMAGE-STREAM-INF is parsed on its own,
            // and a failed tag is reported and skipped, so one bad entry does not drop the others.
            hlsManifest.multivariantPlaylist.tags
                .filter { it.startsWith("#EXT-X-IMAGE-STREAM-INF") }
                .forEach {
                    when (val result = hlsManifestParser.parseImageStreamPlaylist(it)) {
                        is PlaylistParseResult.Success -> thumbnailPlaylists.add(result.playlist)
                        is PlaylistParseResult.Failure -> {
                            deficiencyService.emit(result.message)
                        }
                    }
                }

            // An empty playlist list is still passed on, which clears the store through
            // loadThumbnails.
            loadThumbnails(PlaylistLoaderResult.ImageMediaPlaylist(hlsManifest.multivariantPlaylist.baseUri, thumbnailPlaylists))
        }
    }

    private fun loadThumbnails(playlistLoaderResult: PlaylistLoaderResult) {
        // Cancelling the previous job and clearing the store before launching keeps tracks from an
        // older load out of the new set, because addTracks appends.
        thumbnailJob?.cancel()
        thumbnailTimelineStore.clear()
        thumbnailJob = mainScope.launch {
            val thumbnailTracks = when (playlistLoaderResult) {
                is PlaylistLoaderResult.WebVtt -> webVttThumbnailTrackParser.parse(playlistLoaderResult)
                is PlaylistLoaderResult.ImageMediaPlaylist -> impThumbnailParser.parse(playlistLoaderResult)
            }

            thumbnailTimelineStore.addTracks(thumbnailTracks)
        }
    }

    private fun isSourceUnloaded() = store.getState().loadingState.value == LoadingState.Unloaded

    private var thumbnailTrackProvided = false

    /**
     * A track without a url only emits a warning and logs it; the flag stays false, so
     * manifest-based thumbnails can still be used.
     */
    private fun loadConfiguredThumbnailTrack() {
        val thumbnailTrack = sourceProvider.getSource(sourceId).config.thumbnailTrack
        if (thumbnailTrack != null) {
            if (thumbnailTrack.url == null) {
                val message = "Thumbnail track was provided without an url."
                eventEmitter.emit(SourceEvent.Warning(SourceWarningCode.ThumbnailLoadingFailed, message))
                logger.warn(message)
            } else {
                loadThumbnails(PlaylistLoaderResult.WebVtt(thumbnailTrack.url))
                // Set after the load starts; from then on, timeline changes and the DASH lookup in
                // getThumbnail are skipped.
                thumbnailTrackProvided = true
            }
        }
    }

    override fun dispose() {
        exoPlayer.removeListener(timelineListener)
        mainScope.cancel()
        thumbnailTimelineStore.clear()
    }

    override fun getThumbnail(time: Double): Thumbnail? {
        // The device resolution decides which DASH representation or stored track is used.
        val resolution = deviceInformationProvider.getResolution()

        if (!thumbnailTrackProvided) {
            val currentTimeline = exoPlayer.currentTimeline
            // Without a configured track, a DASH manifest takes precedence over the store; a time
            // outside every period of this source returns null.
            val thumbnailTrack = currentTimeline.getDashManifest(sourceId)
            if (thumbnailTrack != null) {
                val currentPeriodIndex = currentTimeline.findPeriodIndex(time, sourceId) ?: return null

                return when (val result = dashThumbnailTranslator.loadThumbnail(
                    time = time,
                    requestedResolution = resolution,
                    manifest = thumbnailTrack,
                    periodIndex = currentPeriodIndex,
                    selectBaseUrl = dashBaseUrlRetrievalStrategy::resolveUtcSource,
                )) {
                    is ThumbnailResult.Success -> result.thumbnail
                    is ThumbnailResult.Failure -> {
                        // A DASH failure is reported as a parsing warning and yields null without
                        // falling back to the store.
                        deficiencyService.emit(
                            SourceEvent.Warning(
                                code = SourceWarningCode.ThumbnailParsingFailed,
                                message = result.message,
                            )
                        )
                        null
                    }
                }
            }
        }
        // Reached for configured WebVTT tracks, HLS image playlists, or when the timeline has no
        // DASH manifest for this source.
        return thumbnailTimelineStore.getThumbnail(time, resolution)
    }
}
