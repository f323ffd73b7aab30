/*
 * Drives AdManager end to end under Robolectric with a real HTTP fetch. A loopback HttpServer
 * serves a VAST document and its media file, and requests records each fetched path in order,
 * which shows schedule order and fallback. start() builds a fresh player, emitter and manager for
 * each test, and records content hold/resume and ad events as strings in heard. advanceUntil moves
 * the main looper forward until a condition holds, and tearDown stops the server and releases the
 * ad player.
 */
package com.bitmovin.player.core.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSource
import com.bitmovin.player.api.advertising.AdSourceType
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.advertising.AdsManagerAvailableCallback
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.wiring.VideoAdPlayerFactory
import com.elbebex.whitelabel.RobolectricMedia
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    /**
     * Synchronized because the server's handler adds to it on a server thread while the test
     * thread reads it.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Port 0 lets the system pick a free port; base reads the bound port afterwards.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base = "http://localhost:${server.address.port}"
    private val heard = mutableListOf<String>()
    /**
     * Filled by the AdsManagerAvailableCallback once an AdsManager is handed over, so a test can
     * destroy it directly.
     */
    private var adsManager: AdsManager? = null
    private lateinit var container: FrameLayout
    private lateinit var adManager: AdManager
    private lateinit var adPlayer: AdPlayer

    @Before
    fun setUp() {
        RobolectricMedia.install()
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            // In vast.xml every {data} is replaced by this server's base URL, so the document
            // refers back to this server. ad.mp4 is sent as stored, and every other name gets a
            // 404.
            val body = when (val name = exchange.requestURI.path.removePrefix("/")) {
                "vast.xml" -> File("example/data/vast.xml").readText().replace("{data}", base).toByteArray()
                "ad.mp4" -> File("example/data/$name").readBytes()
                else -> null
            }
            // A length of -1 tells HttpServer that no body follows; missing.xml and post.xml take
            // this path.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    @After
    fun tearDown() {
        server.stop(0)
        // adPlayer is lateinit and set only in start(), which every test here calls.
        adPlayer.videoAdPlayer.player.release()
    }

    private fun start(vararg schedule: AdItem) {
        val context = container.context
        // Events are posted through this main-looper handler, so listeners run only when
        // advanceUntil idles the looper. Each listener records isAd as it is at delivery.
        val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
        emitter.on(PlayerEvent.AdStarted::class) { heard.add("AdStarted isAd=${adManager.isAd}") }
        emitter.on(PlayerEvent.AdQuartile::class) { heard.add("${it.quartile} isAd=${adManager.isAd}") }
        emitter.on(PlayerEvent.AdFinished::class) { heard.add("AdFinished isAd=${adManager.isAd}") }
        val config = PlayerConfig(
            advertisingConfig = AdvertisingConfig(schedule.toList(), AdsManagerAvailableCallback { adsManager = it })
        )
        val videoAdPlayer = VideoAdPlayerFactory.create(context, config)
        adPlayer = AdPlayer(videoAdPlayer, AdPlayerView(context, videoAdPlayer, container))
        // Each call builds a new store, emitter, scope provider, loader and ad player, so no state
        // carries over between tests.
        adManager = AdManager(
            PlayerStore(), emitter, ScopeProviderImpl(), config, null, AdLoader(context), adPlayer, container,
            ScheduledAdItemManager()
        )
        adManager.start(object : AdManager.ContentListener {
            override fun onContentHold() {
                heard.add("hold")
            }

            override fun onContentResume() {
                heard.add("resume")
            }
        })
    }

    private fun ad(tag: String) = AdSource(AdSourceType.Ima, "$base/$tag")

    /** Lets [seconds] of player time pass, with real time for the fetches on other threads. */
    private fun advanceUntil(maxSeconds: Double, done: () -> Boolean) {
        // Ten steps per second: 10.0 gives 100 steps, each with 10 ms of real sleep for work on
        // other threads and 100 ms of looper time. done() is checked before every step, so the
        // loop can stop early.
        var steps = (maxSeconds * 10).toInt()
        while (!done() && steps-- > 0) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * The container's first child, read below as the ad view to check whether it is shown.
     */
    private val adView: View get() = container.getChildAt(0)

    // The events reach the listeners on a later turn of the main looper, after the content listener
    // was called synchronously: "resume" is heard before AdFinished.

    @Test
    fun thePreRollIsRequestedFirst() {
        // The post-roll is listed first, yet vast.xml for the pre-roll must be the first request.
        start(AdItem("post", ad("post.xml")), AdItem("pre", ad("vast.xml")))
        advanceUntil(10.0) { adManager.isAd }
        assertEquals("/vast.xml", requests.first())
        assertTrue(adManager.isAd)
    }

    @Test
    fun aFailedSourceGivesWayToTheNext() {
        // One AdItem with two sources: the 404 for missing.xml must lead to a request for
        // vast.xml, and an ad still starts.
        start(AdItem("pre", ad("missing.xml"), ad("vast.xml")))
        advanceUntil(10.0) { adManager.isAd }
        assertEquals(listOf("/missing.xml", "/vast.xml"), requests.take(2))
        assertTrue(adManager.isAd)
    }

    @Test
    fun theAdEventsComeInOrderWithIsAdWhileTheAdPlays() {
        start(AdItem("pre", ad("vast.xml")))
        advanceUntil(10.0) { adManager.isAd }
        assertEquals(View.VISIBLE, adView.visibility)
        advanceUntil(30.0) { "resume" in heard }
        assertEquals(
            listOf(
                "hold", "AdStarted isAd=true", "FirstQuartile isAd=true", "MidPoint isAd=true",
                "ThirdQuartile isAd=true", "resume", "AdFinished isAd=false"
            ),
            heard.distinct()
        )
        assertEquals(View.GONE, adView.visibility)
    }

    @Test
    fun destroyingTheManagerEndsTheAd() {
        start(AdItem("pre", ad("vast.xml")))
        advanceUntil(10.0) { "AdStarted isAd=true" in heard }
        // Destroying the AdsManager during the ad must still resume content and finish the ad. The
        // exact list allows no quartile, and one second of looper time delivers the posted events.
        adsManager!!.destroy()
        advanceUntil(1.0) { false }
        assertFalse(adManager.isAd)
        assertEquals(View.GONE, adView.visibility)
        assertEquals(listOf("hold", "AdStarted isAd=true", "resume", "AdFinished isAd=false"), heard)
    }
}
