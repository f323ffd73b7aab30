/*
 * Tests the cache of SessionCachingDrmSessionManager instances keyed by WidevineConfig: lookup by
 * equal config, rejection of a second entry for the same config, and releaseAll. The cache field
 * is set from SingletonFactory.createInstance() when each test instance is built. Each manager
 * wraps a DefaultDrmSessionManager built with an empty MediaDrmCallback.
 */
package com.bitmovin.player.core.drm2

import com.bitmovin.media3.common.DrmInitData
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.drm.DefaultDrmSessionManager
import com.bitmovin.media3.exoplayer.drm.DrmSession
import com.bitmovin.media3.exoplayer.drm.MediaDrmCallback
import com.bitmovin.player.api.drm.WidevineConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrmSessionManagerCacheTest {
    private val cache = SingletonFactory.createInstance()

    /**
     * Every config here keeps sessions alive; headers default to null.
     */
    private fun config(url: String = "https://licence.example/wv", headers: Map<String, String>? = null) =
        WidevineConfig(url).apply {
            httpHeaders = headers
            shouldKeepDrmSessionsAlive = true
        }

    private fun manager() = SessionCachingDrmSessionManager(DefaultDrmSessionManager.Builder().build(object : MediaDrmCallback {}))

    @Test
    fun configsThatAreTheSameShareOneManager() {
        val manager = manager()
        cache.addSessionManager(config(headers = mapOf("token" to "a")), manager)

        // Separate but equal config objects find the manager; a different header value or a
        // different URL finds none.
        assertSame(manager, cache.getSessionManager(config(headers = mapOf("token" to "a"))))
        assertNull(cache.getSessionManager(config(headers = mapOf("token" to "b"))))
        assertNull(cache.getSessionManager(config(url = "https://other.example/wv", headers = mapOf("token" to "a"))))
    }

    @Test
    fun addingASecondManagerForTheSameConfigThrowsAndKeepsTheFirst() {
        val first = manager()
        cache.addSessionManager(config(), first)

        // The rejected add must leave the first manager in place.
        assertThrows(IllegalStateException::class.java) { cache.addSessionManager(config(), manager()) }
        assertSame(first, cache.getSessionManager(config()))
    }

    @Test
    fun releaseAllReleasesTheSessionsKeptAliveAndEmptiesTheCache() {
        val manager = manager()
        cache.addSessionManager(config(), manager)
        val protectedFormat = Format().apply { drmInitData = DrmInitData() }
        // A format with DrmInitData gets a session; a format without any gets null.
        val session = manager.acquireSession(null, protectedFormat)!!
        assertNull(manager.acquireSession(null, Format()))

        // The player hands its reference back; the cached manager keeps the session open.
        session.release(null)
        // The player-side release does not close the session while the cache holds its manager.
        assertNotEquals(DrmSession.STATE_RELEASED, session.state)

        // Releases the kept sessions and the wrapped managers and empties the cache.
        cache.releaseAll()
        assertEquals(DrmSession.STATE_RELEASED, session.state)
        assertNull(cache.getSessionManager(config()))
        // The wrapped manager is released too: it hands out no more sessions.
        assertThrows(IllegalStateException::class.java) { manager.acquireSession(null, protectedFormat) }
    }
}
