/*
 * Builds DefaultBitmovinExoPlayer with real track selection, load control, bandwidth and config
 * objects, then reads its private ExoPlayer by reflection to check that each adapter call reaches
 * that engine. The initial volume comes from the Store passed at construction, so tests change the
 * store before building another adapter. The Robolectric main looper drives the engine, and tests
 * advance it explicitly before checking state the engine changes later.
 */
package com.bitmovin.player.core.exoplayer

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.bitmovin.media3.common.PlaybackParameters
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.ExoPlayer
import com.bitmovin.media3.exoplayer.analytics.ReadingPeriodTracker
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.exoplayer.source.BaseMediaSource
import com.bitmovin.media3.exoplayer.source.MediaSource
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.ListenerAdaptiveTrackSelection
import com.bitmovin.player.core.analytics.ReadingPeriodIndexTracker
import com.bitmovin.player.core.datasource.BandwidthEstimator
import com.bitmovin.player.core.store.Store
import com.bitmovin.player.core.store.Volume
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DefaultBitmovinExoPlayerTest {
    /**
     * Shared by every adapter this test builds, so a volume set here reaches adapters created
     * afterwards.
     */
    private val store = Store()
    private lateinit var player: DefaultBitmovinExoPlayer
    private lateinit var engine: ExoPlayer
    /** A source that has its one-window timeline as soon as it is prepared. */
    private val source = object : BaseMediaSource() {
        override fun getMediaItem() = MediaItem.Builder().build()
    }
    /**
     * Every timeline the listener hears, in order; tests compare its size before and after a
     * change.
     */
    private val timelines = mutableListOf<Timeline>()
    private val listener = object : Player.Listener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            timelines += timeline
        }
    }

    /**
     * Reports no reading period for any renderer and ignores updates.
     */
    private val noReadingPeriods = object : ReadingPeriodTracker {
        override fun getReadingPeriodIdForRenderer(rendererIndex: Int): MediaSource.MediaPeriodId? = null
        override fun updateReadingPeriodIdForRenderer(rendererIndex: Int, id: MediaSource.MediaPeriodId?) {}
    }

    private fun createPlayer() = DefaultBitmovinExoPlayer(
        RuntimeEnvironment.getApplication(),
        store,
        ScopeProviderImpl(),
        CodecPriorityTrackSelector(ListenerAdaptiveTrackSelection.AdaptiveFactory()),
        BufferingLoadControlFactory.create(),
        ReadingPeriodIndexTracker(noReadingPeriods),
        BandwidthEstimator(),
        ExoPlayerConfig(),
    )

    /** The adapter's engine, which the adapter keeps to itself. */
    private fun engineOf(player: DefaultBitmovinExoPlayer): ExoPlayer =
        DefaultBitmovinExoPlayer::class.java.getDeclaredField("exoPlayer")
            .apply { isAccessible = true }.get(player) as ExoPlayer

    @Before
    fun setUp() {
        player = createPlayer()
        // setUp fails for every test if the adapter's private exoPlayer field is renamed or holds
        // no ExoPlayer.
        engine = engineOf(player)
    }

    @Test
    fun `a new player starts paused at the store's volume with default speed`() {
        assertFalse(engine.playWhenReady)
        assertEquals(1f, engine.volume, 0f)
        assertEquals(PlaybackParameters.DEFAULT, engine.playbackParameters)

        // Example: level 75, unmuted, gives 75 / 100 = 0.75 on the engine; muted gives 0 whatever
        // the level.
        store.playerState.volume.set(Volume(isMuted = false, level = 75))
        assertEquals(0.75f, engineOf(createPlayer()).volume, 1e-6f)
        store.playerState.volume.set(Volume(isMuted = true, level = 75))
        assertEquals(0f, engineOf(createPlayer()).volume, 0f)
    }

    @Test
    fun `sources, prepare, play, pause and seek reach the engine`() {
        player.setMediaSourceList(listOf(source), true)
        // The test expects the adapter to prepare the engine here, so the engine is buffering
        // before any looper time passes.
        assertEquals(Player.STATE_BUFFERING, engine.playbackState)
        // Ready on the engine's next playback loop tick.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        assertEquals(Player.STATE_READY, engine.playbackState)

        // Seeking to 10 000 ms and then playing for 2 s of looper time gives 12 000 ms.
        player.seekTo(10_000)
        player.setPlayWhenReady(true)
        assertTrue(engine.playWhenReady)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(12_000, player.getCurrentPosition())

        player.setPlayWhenReady(false)
        // While paused, two more seconds leave the position at 12 000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(12_000, engine.currentPosition)

        // Stop leaves the engine idle and no longer set to play; prepare alone makes it ready
        // again.
        player.stop()
        assertEquals(Player.STATE_IDLE, engine.playbackState)
        assertFalse(engine.playWhenReady)
        player.prepare()
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        assertEquals(Player.STATE_READY, engine.playbackState)
    }

    @Test
    fun `the volume reaches the engine clamped to 0 to 1`() {
        player.setVolume(0.3f)
        assertEquals(0.3f, engine.volume, 1e-6f)
        // Values out of range are clamped: 1.5 becomes 1 and -0.2 becomes 0.
        player.setVolume(1.5f)
        assertEquals(1f, engine.volume, 0f)
        player.setVolume(-0.2f)
        assertEquals(0f, engine.volume, 0f)
    }

    @Test
    fun `listeners hear the engine's changes until removed`() {
        player.addListener(listener)
        player.setMediaSourceList(listOf(source, source), true)
        shadowOf(Looper.getMainLooper()).idle()
        // Two sources give a timeline with two windows.
        assertEquals(2, timelines.last().windowCount)
        val heard = timelines.size

        player.removeListener(listener)
        // This changes the engine's timeline, so an unchanged count shows that the removed
        // listener heard nothing.
        player.addMediaSource(0, source)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(heard, timelines.size)
    }

    @Test
    fun `release releases the engine and detaches listeners first`() {
        player.addListener(listener)
        player.setPlayWhenReady(true)
        player.setMediaSourceList(listOf(source), true)
        shadowOf(Looper.getMainLooper()).idle()
        timelines.clear()

        // After release the engine stays idle, even when it is prepared directly.
        player.release()
        assertEquals(Player.STATE_IDLE, engine.playbackState)
        engine.prepare()
        assertEquals(Player.STATE_IDLE, engine.playbackState)

        // Listeners added after release are ignored and none hears the engine.
        player.addListener(listener)
        // Changing the released engine's sources reaches no listener, including the one added
        // after release.
        engine.addMediaSource(0, source)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(timelines.isEmpty())
    }
}
