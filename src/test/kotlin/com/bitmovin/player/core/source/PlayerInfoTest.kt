/*
 * Checks what PlayerInfo derives from the Android context and the player config.
 */
package com.bitmovin.player.core.source

import android.os.Build
import org.robolectric.RuntimeEnvironment
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.live.LiveConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerInfoTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theUserAgentIsTheDeviceTypeAndPlatformVersionTakenAtConstruction() {
        // The Fire TV feature is turned on after construction. The user agent keeps its generic
        // value, yet the device type reports firetv, so the device type is not fixed at
        // construction.
        val info = PlayerInfo(context, PlayerConfig())
        shadowOf(context.packageManager).setSystemFeature("amazon.hardware.fire_tv", true)

        assertEquals("generic:${Build.VERSION.RELEASE}", info.userAgent)
        assertEquals("firetv", info.deviceType)
    }

    @Test
    fun theLiveDepthIsReadFromTheConfigAndNoFrameworkMeansNoIntegration() {
        // The configured depth of -90 s comes back unchanged, the package name is the context's,
        // and with no integration framework present integration is null.
        val info = PlayerInfo(context, PlayerConfig(liveConfig = LiveConfig(minTimeShiftBufferDepth = -90.0)))

        assertEquals(-90.0, info.liveMinTimeShiftBufferDepth, 0.0)
        assertEquals(context.packageName, info.packageName)
        assertNull(info.integration)
    }
}
