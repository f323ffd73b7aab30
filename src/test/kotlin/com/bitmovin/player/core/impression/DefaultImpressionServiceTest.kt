/*
 * Exercises the impression service that PreferencesStateProviderFactory builds from the player's
 * store, event emitter, HTTP client, clock and shared preferences. The service posts an impression
 * when playback starts and emits PlayerEvent.Impression once a post succeeds. When a post fails,
 * it keeps the impression's timestamp in the preferences under TIMESTAMPS_KEY. Each test calls
 * start with a fake Client and a clock fixed at 500, then drives the service through emit and
 * checks the recorded posts, the Impression events and the stored set.
 */
package com.bitmovin.player.core.impression

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.base.scope.ScopeProviderImpl
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.source.FixedConfigService
import com.bitmovin.player.core.source.HttpClient
import com.bitmovin.player.core.source.HttpMethod
import com.bitmovin.player.core.source.HttpResponse
import com.bitmovin.player.core.source.ScopeManager
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import java.io.IOException
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultImpressionServiceTest {
    /**
     * The emitter posts deliveries to the main looper, so listeners run only when that looper is
     * idled.
     */
    private val emitter = PlayerEventEmitter(Handler(Looper.getMainLooper()))
    private val store = PlayerStore()
    /**
     * Holds the timestamps of impressions not yet sent; tests read them through stored.
     */
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
    /**
     * Collects each Impression event, which the tests treat as the sign of a successful post.
     */
    private val impressions = mutableListOf<PlayerEvent.Impression>()

    /** Answers with [statusCode], or throws while it is null; records the bodies posted. */
    private class Client(var statusCode: Int?) : HttpClient {
        // Kept in call order, so bodies[1] is the second post.
        val bodies = mutableListOf<String>()
        val urls = mutableListOf<URL>()

        override suspend fun post(url: URL, httpMethod: HttpMethod, headers: Map<String, String>, body: String, timeout: Long): HttpResponse {
            urls.add(url)
            bodies.add(body)
            // A null status makes every post fail with IOException; otherwise the code comes back
            // with a null second argument.
            return HttpResponse(statusCode ?: throw IOException("refused"), null)
        }
    }

    private fun start(client: Client) {
        PreferencesStateProviderFactory.create(
            ScopeProviderImpl(), store, emitter, object : ScopeManager { override val licenseKey = "key" }, FixedConfigService(),
            preferences, client, object : ClockProvider {
                // Fixed at 500, the value that appears as "500" in the stored set when a post
                // fails.
                override fun getCurrentTime() = 500L
                override fun getWallClockTime() = 0L
            },
        )
        // Registered after the service is created; events emitted before this are not collected.
        emitter.on(PlayerEvent.Impression::class) { impressions.add(it) }
    }

    private fun emit(event: PlayerEvent) {
        emitter.emit(event)
        // Runs everything queued on the main looper, including delivery of the event and any work
        // posted in reaction, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The empty default means a missing key reads as an empty set.
     */
    private val stored get() = preferences.getStringSet(TIMESTAMPS_KEY, emptySet())!!

    @Test
    fun oneImpressionPerPlaybackAgainAfterFinishOrATransitionWhilePlaying() {
        val client = Client(200)
        start(client)
        emit(PlayerEvent.Playing(0.0))
        // A second event in the same playback does not post again, so only one body is recorded.
        emit(PlayerEvent.AdStarted())
        assertEquals(1, client.bodies.size)
        assertEquals(URL("http://localhost/impression"), client.urls.single())

        emit(PlayerEvent.PlaybackFinished())
        emit(PlayerEvent.Playing(0.0))
        // Puts the store in the playing state, so the transition below happens during playback.
        store.dispatch(StoreActions.PlaybackStateChanged(PlaybackState.Playing))
        val source = Source.create(SourceConfig("http://localhost/a.mpd", SourceType.Dash))
        emit(PlayerEvent.PlaylistTransition(source, source))
        // One post for the first playback, one after PlaybackFinished, one for the transition
        // while playing: 1 + 1 + 1 = 3.
        assertEquals(3, client.bodies.size)
        assertEquals(3, impressions.size)
    }

    @Test
    fun aFailedImpressionKeepsItsTimestamp() {
        start(Client(null))
        emit(PlayerEvent.Playing(0.0))

        // The failed post leaves the clock time in the stored set and emits no Impression.
        assertEquals(setOf("500"), stored)
        assertEquals(0, impressions.size)
    }

    @Test
    fun afterASuccessTheStoredImpressionsAreResentWithoutAnEvent() {
        // commit writes synchronously, so the seeded timestamp is present before the service
        // starts.
        preferences.edit().putStringSet(TIMESTAMPS_KEY, setOf("123")).commit()
        val client = Client(200)
        start(client)
        emit(PlayerEvent.Playing(0.0))

        // The new impression plus the resent stored one make two posts; the resend carries 123 as
        // a JSON number.
        assertEquals(2, client.bodies.size)
        assertEquals(true, client.bodies[1].contains("\"timestamp\":123"))
        // Only the new impression produces an event, and the successful resend empties the stored
        // set.
        assertEquals(1, impressions.size)
        assertEquals(emptySet<String>(), stored)
    }
}
