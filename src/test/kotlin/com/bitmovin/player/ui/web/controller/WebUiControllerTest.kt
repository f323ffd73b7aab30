/*
 * Checks the bridge between a player and the web page that PlayerView shows. The page is a WebView
 * whose shadow records every script the controller runs, and events reach the page as fireEvent
 * calls carrying encoded JSON. Each test instance builds its own activity, player and view,
 * reaches the page through the view's child order and its JavaScript interface named Android, and
 * calls that interface as the page would. Events are held until the page calls uiReady and are
 * then sent in order; attaching another player needs uiReady again.
 */
package com.bitmovin.player.ui.web.controller

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import com.bitmovin.player.PlayerView
import com.bitmovin.player.LocalFiles
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.ui.UiConfig
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrViewingWindowConfig
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import com.bitmovin.player.core.internal.JsonConverter
import com.bitmovin.player.core.wiring.PlayerImpl
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebUiControllerTest.RecordingWebView::class])
class WebUiControllerTest {
    /**
     * Robolectric's WebView runs no script and keeps the last one only: this one keeps them all. Its
     * handler is the main thread's, as a device's WebView gives the UI thread's (Robolectric's has none).
     */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val scripts = mutableListOf<String>()

        @Implementation
        fun getHandler() = Handler(Looper.getMainLooper())

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Passed on so that the base shadow still keeps its own record of the last script.
            super.evaluateJavascript(script, callback)
        }

        /** The JSON of each fireEvent(name, json) call, in order. */
        fun sentEvents() = scripts.filter { it.startsWith("fireEvent(") }
            .map { Uri.decode(it.substringAfter(", '").substringBeforeLast("');")) }
    }

    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup takes the activity through create, start and resume, so the view can be shown.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val player = Player.create(activity)
    private val events = mutableListOf<Event>()
    private val page: RecordingWebView

    init {
        val view = PlayerView(activity, player)
        activity.setContentView(view)
        // Only the types that getAllEventTypes lists are recorded, so this list can be compared
        // with what the page is sent.
        player.on(Event::class.java, EventListener { if (it::class in getAllEventTypes()) events += it })
        // Child 3 of the player view holds the WebView as its first child; Shadow.extract returns
        // its RecordingWebView.
        page = Shadow.extract((view.getChildAt(3) as ViewGroup).getChildAt(0) as WebView)
        // Lets anything the view posted during setup run.
        runFor(10)
    }

    /**
     * The object the controller registered under the name Android, which the page's scripts call.
     */
    private val bridge get() = page.getJavascriptInterface("Android") as PlayerUiJavaScriptInterface

    @Test
    fun `the page gets the player's events as JSON in order once it is ready, and its bridge drives the player`() {
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.startsWith("file:///android_asset/player-ui.html?uicss="))
        val files = LocalFiles()
        player.load(SourceConfig("${files.base}/content.mpd", SourceType.Dash))
        files.stop()
        bridge.play()
        runFor(500)
        assertTrue(player.isPlaying)
        // Held until the page is ready.
        assertTrue(events.any { it is PlayerEvent.Play })
        assertEquals(emptyList<String>(), page.sentEvents())

        bridge.uiReady()
        bridge.seek(0.25)
        bridge.pause()
        runFor(100)
        assertTrue(player.isPaused)
        assertEquals("requestUiSizes();", page.scripts.first { !it.startsWith("fireEvent(") })
        // Every recorded event, held ones first, reaches the page once and in order, encoded as
        // JsonConverter.webUi encodes it.
        assertEquals(events.map { JsonConverter.webUi.encodeToString(it) }, page.sentEvents())
        assertTrue(events.last() is PlayerEvent.Paused)
    }

    @Test
    fun `a second player reloads the page, which gets that player's events once it is ready again`() {
        bridge.uiReady()
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Reads the view's private webUiController by reflection, to attach a second player
        // directly.
        val controller = PlayerView::class.java.getDeclaredField("webUiController").apply { isAccessible = true }.get(view) as WebUiController
        val second = Player.create(activity)
        // Attaching reloads the page, which must call uiReady before any more events go out.
        controller.attachPlayer(second, UiConfig.WebUi())
        runFor(10)
        val sent = page.sentEvents().size
        (second as PlayerImpl).eventEmitter.emit(PlayerEvent.Ready())
        runFor(10)
        // Ready from the second player is held while the reloaded page is not yet ready.
        assertEquals(sent, page.sentEvents().size)
        bridge.uiReady()
        runFor(10)
        // uiReady releases exactly the one held event.
        assertEquals(sent + 1, page.sentEvents().size)
    }

    @Test
    fun `a cast start without a device name reaches the page as the remote device's, at its time, with Ready`() {
        bridge.uiReady()
        // A fixed timestamp of 7, checked after the event has gone through JSON.
        val started = PlayerEvent.CastStarted(null).apply { timestamp = 7 }
        (player as PlayerImpl).eventEmitter.emit(started)
        runFor(10)
        val sent = page.sentEvents().map { JsonConverter.webUi.decodeFromString<Event>(it) }
        // A null device name becomes remote device on the way to the page.
        assertEquals("remote device", (sent[0] as PlayerEvent.CastStarted).deviceName)
        assertEquals(7L, sent[0].timestamp)
        // Ready is sent right after the cast start.
        assertTrue(sent[1] is PlayerEvent.Ready)
    }

    @Test
    fun `the page reads the player's config and gets a playlist transition with its sources`() {
        bridge.uiReady()
        assertEquals(player.config, JsonConverter.webUi.decodeFromString<PlayerConfig>(bridge.getConfig()))
        player.load(SourceConfig("http://localhost/content.mpd", SourceType.Dash))
        val source = player.source!!
        (player as PlayerImpl).eventEmitter.emit(PlayerEvent.PlaylistTransition(source, source))
        runFor(10)
        val sent = page.sentEvents().first { "PlaylistTransition" in it }
        // The from source is encoded with its class under jvmType.
        assertTrue(sent, sent.contains(""""from":{"jvmType":"com.bitmovin.player.core.sources.Player""""))
        assertTrue(sent, sent.contains("http://localhost/content.mpd"))
    }

    @Test
    fun `the page's VR calls turn a VR source's view and stereo, and the VR events reach the page`() {
        bridge.uiReady()
        player.load(SourceConfig("http://localhost/content.mpd", SourceType.Dash).apply { vrConfig = VrConfig(viewingWindow = VrViewingWindowConfig(-90.0, 90.0, -45.0, 45.0)) })
        bridge.setStereo(true)
        // Yaw 120 lies past the window's edge of 90, so the direction read back is clamped to 90.
        bridge.setViewingDirection("""{"pitch":0.0,"roll":0.0,"yaw":120.0}""")
        runFor(500)
        assertEquals(ViewingDirection(0.0, 0.0, 90.0), JsonConverter.webUi.decodeFromString<ViewingDirection?>(bridge.getViewingDirection()))
        // Picks the Vr event names out of the sent JSON, in order.
        val sent = page.sentEvents().mapNotNull { Regex("""PlayerEvent\.(Vr\w+)""").find(it)?.groupValues?.get(1) }
        assertEquals(listOf("VrStereoChanged", "VrViewingDirectionChange", "VrViewingDirectionChanged"), sent)
    }
}
