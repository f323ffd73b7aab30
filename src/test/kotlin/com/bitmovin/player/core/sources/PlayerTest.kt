package com.bitmovin.player.core.sources

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.datasource.DataSource
import com.bitmovin.media3.exoplayer.dash.DashMediaSource
import com.bitmovin.media3.exoplayer.drm.DrmSessionManager
import com.bitmovin.media3.exoplayer.drm.DrmSessionManagerProvider
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.loader.MediaSourceHolder
import com.bitmovin.player.core.loader.ProgressiveSource
import com.bitmovin.player.core.source.ListSourceProvider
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

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val store = PlayerStore()
    private val handler = Handler(Looper.getMainLooper())
    private val noDrm = DrmSessionManagerProvider { DrmSessionManager.DRM_UNSUPPORTED }

    private fun source(id: String, config: SourceConfig) = PlayerFactory.newInstance(
        id, PlayerConfig(), handler, ListSourceProvider(emptyList(), ""), MediaSourceHolder(), config,
        EngineMediaSourceFactoryProvider(DataSource.Factory { error("the stand-in loads nothing") }),
        SubtitleMapper { _, _ -> emptyList() },
        DownloadQualityListener(id, SourceStore(store, id), SourceEventEmitter(handler)),
    )

    @Test
    fun `a source config gives the engine source of its type with its url, mime type and subtitles`() {
        val dash = source("a", SourceConfig("http://localhost/a.mpd", SourceType.Dash)).bufferStore.createMediaSource(noDrm)
        val dashItem = (dash as DashMediaSource).mediaItem.localConfiguration!!
        assertEquals("http://localhost/a.mpd", dashItem.uri.toString())
        assertEquals("application/dash+xml", dashItem.mimeType)
        assertEquals("a", dashItem.tag)

        val config = SourceConfig("http://localhost/b.mp4", SourceType.Progressive)
        config.addSubtitleTrack("http://localhost/en.vtt", "en", "English", false, "en")
        val progressive = source("b", config).bufferStore.createMediaSource(noDrm)
        val progressiveItem = (progressive as ProgressiveSource).mediaItem.localConfiguration!!
        assertEquals("http://localhost/b.mp4", progressiveItem.uri.toString())
        assertEquals("video/mp4", progressiveItem.mimeType)
        assertEquals("text/vtt", progressiveItem.subtitleConfigurations.single().mimeType)
    }

    @Test
    fun `a source is active and loaded as the store says for its id`() {
        val config = SourceConfig("http://localhost/a.mpd", SourceType.Dash)
        val a = source("a", config)
        val b = source("b", config)
        store.dispatch(StoreActions.SourceAddedAction("a", 0))
        store.dispatch(StoreActions.SourceAddedAction("b", 1))
        store.dispatch(SourceStoreActions.SourceLoadingStateAction("b", LoadingState.Loaded))

        assertTrue(a.isActive)
        assertFalse(b.isActive)
        assertEquals(LoadingState.Unloaded, a.loadingState)
        assertEquals(LoadingState.Loaded, b.loadingState)

        store.dispatch(StoreActions.SourceRemovedAction("a"))
        assertTrue(b.isActive)
    }
}
