/*
 * Checks that createPlayer gives the player one analytics collector that moves from source to
 * source: each load attaches it to the new source and detaches it from the source that is
 * replaced.
 */
package com.bitmovin.player.analytics.collector

import analyticsapi.AnalyticsConfig
import analyticsapi.DefaultMetadata
import android.os.Looper
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsFactoryTest {
    @Test
    fun createPlayerAttachesTheCollectorToEachLoadedSourceUntilItIsRemoved() {
        val player = createPlayer(RuntimeEnvironment.getApplication(), PlayerConfig(), AnalyticsConfig("key"), DefaultMetadata())
        val collector = player.analytics

        player.load(SourceConfig("http://localhost/a.mpd", SourceType.Dash))
        // Runs the work the load posted to the main looper, so that the source exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val first = player.source!!
        assertSame(collector, first.sourcePlugin.analyticsCollector)

        player.load(SourceConfig("http://localhost/b.mpd", SourceType.Dash))
        shadowOf(Looper.getMainLooper()).idle()
        // Once replaced, the first source no longer holds the collector, and the new source holds
        // the same instance.
        assertNull(first.sourcePlugin.analyticsCollector)
        assertSame(collector, player.source!!.sourcePlugin.analyticsCollector)
    }
}
