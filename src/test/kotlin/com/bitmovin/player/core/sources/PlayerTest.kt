/*
 * Builds player-side sources through PlayerFactory and checks three things: the media source made
 * from a source config, how a source reads from the store whether it is active and loaded, and how
 * video download-quality changes reach the store and the source's event emitter. Every source here
 * shares one store and one main-looper handler. The data-source factory throws if asked for data,
 * so media sources are only created, never loaded.
 */
package com.bitmovin.player.core.sources

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider
import com.bitmovin.media3.exoplayer.source.MediaLoadData
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.loader.MediaSourceHolder
import com.bitmovin.player.core.source.ListSourceProvider
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.store.SourceStoreActions
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.track.DownloadQualityListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val store = PlayerStore()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * DRM is never available to the media sources created here.
     */
    private val noDrm = DrmSessionManagerProvider { DrmSessionManager.DRM_UNSUPPORTED }

    /**
     * Each listener writes through a SourceStore for its id and emits on an emitter of its own.
     */
    private fun qualityListener(id: String) = DownloadQualityListener(id, SourceStore(store, id), SourceEventEmitter(handler))

    /**
     * Uses an empty provider with a blank current id, and a subtitle mapper that returns no
     * tracks.
     */
    private fun source(id: String, config: SourceConfig, qualityListener: DownloadQualityListener = qualityListener(id)) = PlayerFactory.newInstance(
        id, PlayerConfig(), handler, ListSourceProvider(emptyList(), ""), MediaSourceHolder(), config,
        EngineMediaSourceFactoryProvider(DataSource.Factory { error("the stand-in loads nothing") }),
        SubtitleMapper { _, _ -> emptyList() },
        qualityListener,
    )

    @Test
    fun `a source config gives the library's or the engine's source of its type with its url, mime type and subtitles`() {
        // For DASH, the URL, the DASH MIME type and the source id as tag end up in the media item.
        val dash = source("a", SourceConfig("http://localhost/a.mpd", SourceType.Dash)).mediaSourceProvider.createMediaSource(noDrm)
        val dashItem = dash.mediaItem!!.localConfiguration!!
        assertEquals("http://localhost/a.mpd", dashItem.uri.toString())
        assertEquals("application/dash+xml", dashItem.mimeType)
        assertEquals("a", dashItem.tag)

        val config = SourceConfig("http://localhost/b.mp4", SourceType.Progressive)
        // The VTT track reaches the media item with MIME type text/vtt, although the subtitle
        // mapper used here maps nothing.
        config.addSubtitleTrack("http://localhost/en.vtt", "en", "English", false, "en")
        val progressive = source("b", config).mediaSourceProvider.createMediaSource(noDrm)
        val progressiveItem = progressive.mediaItem!!.localConfiguration!!
        assertEquals("http://localhost/b.mp4", progressiveItem.uri.toString())
        assertEquals("video/mp4", progressiveItem.mimeType)
        assertEquals("text/vtt", progressiveItem.subtitleConfigurations.single().mimeType)
    }

    @Test
    fun `a source is active and loaded as the store says for its id`() {
        val config = SourceConfig("http://localhost/a.mpd", SourceType.Dash)
        val a = source("a", config)
        val b = source("b", config)
        // a, added first, is active; b has the Loaded state only because of the loading-state
        // action for its id.
        store.dispatch(StoreActions.SourceAddedAction("a", 0))
        store.dispatch(StoreActions.SourceAddedAction("b", 1))
        store.dispatch(SourceStoreActions.SourceLoadingStateAction("b", LoadingState.Loaded))

        assertTrue(a.isActive)
        assertFalse(b.isActive)
        // a never got a loading-state action, so it reads Unloaded.
        assertEquals(LoadingState.Unloaded, a.loadingState)
        assertEquals(LoadingState.Loaded, b.loadingState)

        // Removing a makes b active, so isActive keeps following the store after the source is
        // built.
        store.dispatch(StoreActions.SourceRemovedAction("a"))
        assertTrue(b.isActive)
    }

    @Test
    fun `a new video download quality goes to the store, then once to the source's own emitter`() {
        val high = VideoQuality("high")
        // The qualities are put in the store first, under the combined id of playlist and period.
        store.get(PlaybackSession::class, "a").availableVideoQualities
            .set(mapOf(CombinedPeriodId.create("playlist", "period") to listOf(VideoQuality("low"), high)))
        val listener = qualityListener("a")
        val source = source("a", SourceConfig("http://localhost/a.mpd", SourceType.Dash), listener)
        val events = mutableListOf<SourceEvent.VideoDownloadQualityChanged>()
        source.eventEmitter.on(SourceEvent.VideoDownloadQualityChanged::class) { events.add(it) }

        // The format's id matches the id of the high quality.
        val load = MediaLoadData(2, Format().apply { id = "high" })
        listener.onDownstreamFormatChanged(0, MediaSource.MediaPeriodId("period"), load)
        // The same change arrives twice. The store ends at high, and the source emits one event,
        // from null to high.
        listener.onDownstreamFormatChanged(0, MediaSource.MediaPeriodId("period"), load)
        // Runs the main looper so the emitted events reach the subscriber.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(high, store.get(PlaybackSession::class, "a").videoDownloadQuality.value)
        assertEquals(listOf(null to high), events.map { it.oldVideoQuality to it.newVideoQuality })
    }
}
