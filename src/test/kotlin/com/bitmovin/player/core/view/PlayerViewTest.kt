/*
 * Builds a real player view around a hand-written player whose surface, render and UI handlers are
 * real. The engine adapter is a proxy that only records each surface holder given to
 * setVideoSurfaceHolder. The test attaches the view to a Robolectric activity and checks four
 * things: a holder with a surface reaches the engine, the shutter child hides on the first
 * rendered frame, hiding the UI hides another child, and stopping the view passes null to the
 * engine and shows the shutter again.
 */
package com.bitmovin.player.core.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.elbebex.whitelabel.RobolectricMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PlayerViewTest {
    /** What the engine adapter was given as its surface, in order. */
    private val surfaces = mutableListOf<SurfaceHolder?>()
    /**
     * Every call returns null. A dynamic proxy accepts that only for methods that return an object
     * or nothing, so a call to an adapter method that returns a primitive would throw.
     */
    private val adapter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayerAdapter::class.java)) { _, method, args ->
        if (method.name == "setVideoSurfaceHolder") surfaces += args[0] as SurfaceHolder?
        null
    } as ExoPlayerAdapter
    /**
     * The emitter posts through a main-looper handler, which is why the test idles the looper
     * after emitting.
     */
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))

    /**
     * The remaining Player members return fixed values or do nothing, except that lowLatency, vr
     * and buffer throw when read, so the test fails if the view reads any of them.
     */
    private val player = object : Player, PlayerViewSide {
        // The surface handler is the only object given the recording adapter, so surfaces fill up
        // only through it.
        override val surfaceHandler = SurfaceHandler(adapter)
        // The render handler shares the emitter that the test emits RenderFirstFrame on.
        override val renderHandler = RenderHandler(emitter)
        override val uiHandler = UiHandler()
        override val adContainer = android.widget.FrameLayout(org.robolectric.RuntimeEnvironment.getApplication())
        override val isAd = false
        override val currentTime = 0.0
        override val duration = 0.0
        override val isLive = false
        override val timeShift = 0.0
        override val maxTimeShift = 0.0
        override val lowLatency get() = throw UnsupportedOperationException()
        override val isCasting = false
        override val vr get() = throw UnsupportedOperationException()
        override fun timeShift(offset: Double) {}
        override fun load(sourceConfig: SourceConfig) {}
        override fun destroy() {}
        override fun play() {}
        override fun pause() {}
        override fun seek(time: Double) {}
        override fun getThumbnail(time: Double) = null
        override fun <E : Event> on(eventClass: Class<E>, eventListener: EventListener<in E>) {}
        override fun <E : Event> off(eventListener: EventListener<in E>) {}
        override val availableSubtitles = emptyList<com.bitmovin.player.api.media.subtitle.SubtitleTrack>()
        override val subtitle = null
        override fun setSubtitle(trackId: String?) {}
        override val audio = null
        override fun setAudio(trackId: String) {}
        override val availableAudioQualities = emptyList<com.bitmovin.player.api.media.audio.quality.AudioQuality>()
        override val audioQuality = null
        override fun setAudioQuality(qualityId: String) {}
        override val availableVideoQualities = emptyList<com.bitmovin.player.api.media.video.quality.VideoQuality>()
        override val videoQuality = null
        override fun setVideoQuality(qualityId: String) {}
        override val source = null
        override fun <E : Event> on(eventClass: kotlin.reflect.KClass<E>, eventListener: (E) -> Unit) {}
        override fun <E : Event> off(eventClass: kotlin.reflect.KClass<E>, eventListener: (E) -> Unit) {}
        override fun <E : Event> off(eventListener: (E) -> Unit) {}
        override val config = com.bitmovin.player.api.PlayerConfig()
        override val buffer get() = throw UnsupportedOperationException()
        override val isPlaying = false
        override val isPaused = false
        override val isStalled = false
        override var volume = 100
        override val isMuted = false
        override fun mute() {}
        override fun unmute() {}
        override var playbackSpeed = 1f
        override val droppedVideoFrames = 0
        override val playbackVideoData = null
        override val playbackAudioData = null
        override val isCastAvailable = false
        override fun castVideo() {}
        override fun castStop() {}
    }

    @Test
    fun `the view's surface reaches the engine until stop, the shutter lifts on the first frame, the UI hides`() {
        RobolectricMedia.install()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = PlayerView(activity, player)
        activity.setContentView(view)
        // Idling lets the surface be created and handed on. By then exactly one holder is
        // expected, and it must have a surface.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(surfaces.single()?.surface)

        // Children are found by position: index 1 is the shutter and index 3 is the part that
        // hides with the UI, so changing the view's child order changes what these checks test.
        val shutter = view.getChildAt(1)
        assertEquals(View.VISIBLE, shutter.visibility)
        emitter.emit(PlayerEvent.RenderFirstFrame())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, shutter.visibility)

        // There is no idling here, so the visibility is expected to change at once.
        view.isUiVisible = false
        assertEquals(View.GONE, view.getChildAt(3).visibility)

        // Stopping is expected to pass null to the adapter as the last surface and to show the
        // shutter again.
        view.onStop()
        assertNull(surfaces.last())
        assertEquals(View.VISIBLE, shutter.visibility)
    }
}
