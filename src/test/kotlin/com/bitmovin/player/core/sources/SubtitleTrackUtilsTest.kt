/*
 * Checks how SubtitleTrackUtils turns a side-loaded SubtitleTrack into a subtitle configuration,
 * and how it decides whether a text renderer can play a subtitle format. The configuration tests
 * compare each field with fixed values, including the exact selection and role flag bits, so any
 * change to the mapping shows up here. The support test gives the util a dynamic proxy in place of
 * an ExoPlayerAdapter. The proxy is backed by the capabilities of the default renderers, so their
 * own capability checks decide the answer.
 */
package com.bitmovin.player.core.sources

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.exoplayer.DefaultRenderersFactory
import com.bitmovin.media3.exoplayer.RendererCapabilities
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SubtitleTrackUtilsTest {
    @Test
    fun aSideLoadedTrackBecomesASubtitleConfigurationWithItsTypeFromTheUrl() {
        // The MIME type comes from the .vtt extension even though the URL ends in a query string,
        // so the query must not be read as part of the extension.
        val config = SubtitleTrackUtils.toSubtitleConfiguration(
            SubtitleTrack("http://localhost/subs/de.vtt?x=1", "Deutsch", "de", "de", isForced = true, isDefault = true),
        )!!
        assertEquals("http://localhost/subs/de.vtt?x=1", config.uri.toString())
        assertEquals("text/vtt", config.mimeType)
        assertEquals("de", config.language)
        assertEquals("Deutsch", config.label)
        assertEquals(1, config.selectionFlags)
        assertEquals(1048576, config.roleFlags)

        // An explicit mimeType wins over the .srt extension in the URL. A null label and a track
        // that is neither forced nor default give different flag values from the first case.
        val plain = SubtitleTrackUtils.toSubtitleConfiguration(
            SubtitleTrack("http://localhost/en.srt", null, "en", "en", isForced = false, mimeType = "text/vtt"),
        )!!
        assertEquals("text/vtt", plain.mimeType)
        assertEquals(4, plain.selectionFlags)
        assertEquals(128, plain.roleFlags)
    }

    @Test
    fun aTrackWhoseTypeCannotBeKnownGivesNoConfiguration() {
        // The URL has no extension and no mimeType is given, so no configuration is made and null
        // comes back.
        assertNull(SubtitleTrackUtils.toSubtitleConfiguration(SubtitleTrack("http://localhost/subs", null, "x", null, false)))
    }

    @Test
    fun aSubtitleFormatIsSupportedWhenATextRendererHandlesIt() {
        val renderers = DefaultRenderersFactory(null).createRenderers(null).map { it.capabilities }.toTypedArray()
        // The proxy answers only the three methods listed and returns null for every other call.
        // getRendererType reports 3 only for a renderer whose trackType is 3, and 0 for the rest.
        val adapter = Proxy.newProxyInstance(ExoPlayerAdapter::class.java.classLoader, arrayOf(ExoPlayerAdapter::class.java)) { _, m, args ->
            when (m.name) {
                "getRendererCount" -> renderers.size
                "getRendererType" -> if ((renderers[args[0] as Int] as com.bitmovin.media3.exoplayer.Renderer).trackType == 3) 3 else 0
                "getRenderers" -> renderers
                else -> null
            }
        } as ExoPlayerAdapter
        assertTrue(SubtitleTrackUtils.supportsSubtitleFormat(adapter, Format().apply { sampleMimeType = "text/vtt" }))
        assertFalse(SubtitleTrackUtils.supportsSubtitleFormat(adapter, Format().apply { sampleMimeType = "application/x-unknown" }))
        // The first default renderer rejects a Format with no MIME type as an unsupported type.
        // This shows the array holds real renderer capabilities.
        assertEquals(RendererCapabilities.FORMAT_UNSUPPORTED_TYPE, renderers[0].supportsFormat(Format()))
    }
}
