package com.bitmovin.player.core.source

import android.os.Handler
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.cast.CastConfig
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.cast.CastPlaylist
import com.bitmovin.player.core.cast.CastSource
import com.bitmovin.player.core.cast.CastSourcesMapper
import com.bitmovin.player.core.cast.getCurrentCastSession
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.store.PlayerStore
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import org.json.JSONObject

/**
 * The player's sources as a cast receiver loads them, over the cast session of [castContext]: the
 * playlist's source that is active here becomes the receiver's item, with its url, its type's
 * content type and its side-loaded subtitles as text tracks (each with its id in its custom data).
 */
@Suppress("UNUSED_PARAMETER")
internal class CastMediaSource(
    private val store: PlayerStore,
    private val sourceProvider: SourceProvider,
    castConfig: CastConfig,
    private val castContext: CastContext,
    castMessagingService: CastMessagingService,
    handler: Handler,
    eventEmitter: PlayerEventEmitter,
    configService: ConfigService,
) : CastSourcesMapper {
    /** Loads [playlist]'s active source on the receiver at [startTime] seconds, playing if [autoplay]. */
    fun load(playlist: CastPlaylist, startTime: Double, autoplay: Boolean) {
        val client = castContext.getCurrentCastSession()?.remoteMediaClient ?: return
        val index = sourceProvider.sources.indexOf(sourceProvider.currentSource).coerceAtLeast(0)
        val source = playlist.castSources.getOrNull(index) ?: return
        client.load(
            MediaLoadRequestData.Builder().setMediaInfo(source.toMediaInfo())
                .setCurrentTime((startTime * 1000).toLong()).setAutoplay(autoplay).build(),
        )
    }

    private fun CastSource.toMediaInfo(): MediaInfo {
        val config = sourceConfig
        val tracks = config.subtitleTracks.mapIndexed { index, track ->
            MediaTrack.Builder(index + 1L, MediaTrack.TYPE_TEXT).setContentId(track.url).setName(track.label)
                .setLanguage(track.language).setCustomData(JSONObject().put("id", track.id)).build()
        }
        return MediaInfo.Builder(config.url).setContentUrl(config.url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(CONTENT_TYPES.getValue(config.type)).setMediaTracks(tracks).build()
    }

    override fun destroy() {}

    private companion object {
        val CONTENT_TYPES = mapOf(
            SourceType.Dash to "application/dash+xml",
            SourceType.Hls to "application/x-mpegurl",
            SourceType.Smooth to "application/vnd.ms-sstr+xml",
            SourceType.Progressive to "video/mp4",
        )
    }
}
