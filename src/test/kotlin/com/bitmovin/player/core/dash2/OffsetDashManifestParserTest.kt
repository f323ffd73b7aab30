/*
 * Parses small static DASH manifests with an OffsetDashManifestParser subclass. It checks how
 * availabilityTimeOffset values resolve per representation and how ContentProtection elements
 * become DRM init data. The anonymous parser records each built SingleSegmentBase's offsetUs in
 * document order and collects warning codes through its WarningCallback. The parse helper wraps
 * the given adaptation sets in a fixed MPD and Period. Both lists live on the test instance, so
 * each test reads only what its own parse produced.
 */
package com.bitmovin.player.core.dash2

import android.net.Uri
import androidx.media3.extractor.mp4.PsshAtomUtil
import com.bitmovin.media3.common.C
import com.bitmovin.media3.exoplayer.dash.manifest.RangedUri
import com.bitmovin.media3.exoplayer.dash.manifest.SegmentBase
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.core.messages.WarningCallback
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OffsetDashManifestParserTest {
    /**
     * Filled by the parser's warning callback; the DRM test expects exactly one entry here.
     */
    private val warnings = mutableListOf<SourceWarningCode>()

    /** Records the offset each single segment base was built with, in document order. */
    private val offsets = mutableListOf<Long>()

    /**
     * Calls the real builder and only observes its result, so parsing is unchanged. The cast
     * assumes every built base implements SegmentOffsetProvider.
     */
    private val parser = object : OffsetDashManifestParser(WarningCallback { code, _ -> warnings += code }) {
        override fun buildSingleSegmentBase(initialization: RangedUri?, timescale: Long, presentationTimeOffset: Long, indexStart: Long, indexLength: Long): SegmentBase.SingleSegmentBase =
            super.buildSingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart, indexLength)
                .also { offsets += (it as SegmentOffsetProvider).offsetUs }
    }

    /**
     * The cenc namespace is declared on the root so that cenc:default_KID and cenc:pssh inside the
     * adaptation sets resolve.
     */
    private fun parse(adaptationSets: String) = parser.parse(
        Uri.parse("http://localhost/manifest.mpd"),
        """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT10S" minBufferTime="PT2S">
          <Period id="p0">$adaptationSets</Period>
        </MPD>
        """.trimIndent().byteInputStream(),
    )

    @Test
    fun `an availabilityTimeOffset holds for its element's scope and what it encloses, not for siblings`() {
        parse(
            """
            <AdaptationSet mimeType="video/mp4">
              <BaseURL availabilityTimeOffset="1.5">video/</BaseURL>
              <Representation id="v1" bandwidth="1000"><SegmentBase indexRange="0-99"/></Representation>
              <Representation id="v2" bandwidth="2000"><BaseURL availabilityTimeOffset="3">hd/</BaseURL><SegmentBase indexRange="0-99"/></Representation>
              <Representation id="v3" bandwidth="500"><SegmentBase indexRange="0-99"/></Representation>
            </AdaptationSet>
            <AdaptationSet mimeType="audio/mp4">
              <Representation id="a1" bandwidth="128"><SegmentBase indexRange="0-99"/></Representation>
              <Representation id="a2" bandwidth="128"><SegmentBase availabilityTimeOffset="4" indexRange="0-99"/></Representation>
            </AdaptationSet>
            """,
        )

        // Traced in document order: v1 inherits 1.5 s from the set's BaseURL (1_500_000 µs); v2's
        // own BaseURL overrides it with 3 s; v3 is back to the set's 1.5 s; a1 has no offset on
        // any enclosing element and gets C.TIME_UNSET; a2 takes 4 s from its SegmentBase
        // attribute.
        assertEquals(listOf(1_500_000L, 3_000_000L, 1_500_000L, C.TIME_UNSET, 4_000_000L), offsets)
    }

    @Test
    fun `a representation whose segment base carries no offset takes its own BaseURL's`() {
        // Here the SegmentBase sits on the adaptation set and the representations carry none of
        // their own, so any offset must come from each representation's BaseURL.
        val manifest = parse(
            """
            <AdaptationSet mimeType="video/mp4">
              <SegmentBase indexRange="0-99"/>
              <Representation id="v1" bandwidth="1000"><BaseURL availabilityTimeOffset="2">v1/</BaseURL></Representation>
              <Representation id="v2" bandwidth="2000"/>
            </AdaptationSet>
            """,
        )

        // offsetUs is read reflectively with accessibility forced, so the check does not depend on
        // the field's visibility. v1 yields 2 s = 2_000_000 µs; v2 has no BaseURL and stays
        // C.TIME_UNSET.
        val offsetUs = OffsetSingleSegmentRepresentation::class.java.getDeclaredField("offsetUs").apply { isAccessible = true }
        val representations = manifest.getPeriod(0).adaptationSets[0].representations
        assertEquals(listOf(2_000_000L, C.TIME_UNSET), representations.map { offsetUs.getLong(it) })
    }

    @Test
    fun `a default KID gives a common PSSH box, a scheme with only malformed pssh data none, with a warning`() {
        val manifest = parse(
            """
            <AdaptationSet mimeType="video/mp4">
              <ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc" cenc:default_KID="0123456789abcdef0123456789abcdef"/>
              <ContentProtection schemeIdUri="urn:uuid:EDEF8BA9-79D6-4ACE-A3C8-27DCD51D21ED"><cenc:pssh>AAAA</cenc:pssh></ContentProtection>
              <Representation id="v" bandwidth="1000"><SegmentBase indexRange="0-99"/></Representation>
            </AdaptationSet>
            """,
        )

        // The first ContentProtection supplies default_KID; the second, per the test name, carries
        // only malformed pssh data.
        val drm = manifest.getPeriod(0).adaptationSets[0].representations[0].format.drmInitData
        // The single scheme entry must parse as a PSSH atom, or the !! throws.
        val cenc = PsshAtomUtil.parsePsshAtom(drm.get(0).data)!!
        assertEquals(C.COMMON_PSSH_UUID, cenc.uuid)
        // The 32 hex digits of default_KID are read as one key ID in the usual 8-4-4-4-12 UUID
        // grouping.
        assertEquals(listOf(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef")), cenc.keyIds!!.toList())
        // One scheme entry only: the malformed pssh contributes no data of its own.
        assertEquals(1, drm.schemeDataCount)
        // The malformed pssh is reported once, as a General warning.
        assertEquals(listOf(SourceWarningCode.General), warnings)
    }
}
