/*
 * Loads four sources into a real Player and checks the Info messages about DRM session reuse. The
 * first two Widevine sources have equal configs with shouldKeepDrmSessionsAlive set and share a
 * session. A different licence URL creates a new one, and the source without a DRM config adds no
 * message. The main looper is idled once, so all queued loading work runs before the list is read.
 */
package com.bitmovin.player.core.drm2

import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultDrmSessionManagerProviderTest {
    private fun source(drmConfig: WidevineConfig?) =
        SourceConfig("http://127.0.0.1/manifest.mpd", SourceType.Dash).apply { this.drmConfig = drmConfig }

    private fun keptAlive(url: String) = WidevineConfig(url).apply { shouldKeepDrmSessionsAlive = true }

    @Test
    fun aWidevineSourceGetsASessionManagerFromTheProviderCachedPerConfigAndAClearSourceNone() {
        val player = Player.create(RuntimeEnvironment.getApplication())
        val infos = mutableListOf<String>()
        player.on(PlayerEvent.Info::class.java) { infos.add(it.message) }

        player.load(source(keptAlive("http://127.0.0.1/licence")))
        player.load(source(keptAlive("http://127.0.0.1/licence")))
        player.load(source(keptAlive("http://127.0.0.1/other-licence")))
        player.load(source(null))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf(
                "No DRM session to reuse, creating new one.",
                "Reusing DRM session.",
                "No DRM session to reuse, creating new one.",
            ),
            infos,
        )
    }
}
