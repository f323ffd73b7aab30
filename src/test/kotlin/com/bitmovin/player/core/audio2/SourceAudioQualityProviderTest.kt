/*
 * Checks that SourceAudioQualityProvider turns the formats of an audio TrackGroup into
 * AudioQuality values only where the TrackSelectionPredicate allows them. Each format it leaves
 * out is reported through DeficiencyService.emit. The DeficiencyService object here records only
 * whole warning events; emitError and emitWarning do nothing.
 */
package com.bitmovin.player.core.audio2

import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.trackselection.MappingTrackSelector
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.source.FakeSource
import com.bitmovin.player.core.source.ListSourceProvider
import com.bitmovin.player.core.track.TrackSelectionPredicate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourceAudioQualityProviderTest {
    /**
     * Formats differ only in id and bitrate; codecs and language are the same for all.
     */
    private fun format(id: String, bitrate: Int) = Format().apply {
        this.id = id
        this.bitrate = bitrate
        codecs = "mp4a.40.2"
        language = "de"
    }

    @Test
    fun allowedFormatsBecomeLabelledQualitiesAndFilteredOnesAreReported() {
        val warnings = mutableListOf<String>()
        val deficiencies = object : DeficiencyService {
            override fun emitError(errorCode: SourceErrorCode, data: Any?, vararg replacements: String) {}
            override fun emitWarning(warningCode: SourceWarningCode, vararg replacements: String) {}
            override fun emit(warningEvent: SourceEvent.Warning) {
                warnings += "${warningEvent.code} ${warningEvent.message}"
            }
        }
        // Only the second representation is allowed.
        val predicate = TrackSelectionPredicate { _, _, index -> index == 1 }
        val provider = SourceAudioQualityProvider("a", ListSourceProvider(listOf(FakeSource("a")), "a"), predicate, deficiencies)

        val qualities = provider.getAudioQualities(
            TrackGroup(format("low", 64_000), format("high", 128_000)),
            MappingTrackSelector.MappedTrackInfo(intArrayOf(1)),
        )

        // Index 0 (low, 64000) is rejected and index 1 (high, 128000) kept, labelled 128kbps from
        // 128000 bits per second.
        assertEquals(listOf(AudioQuality("high", "128kbps", 128_000, "mp4a.40.2")), qualities)
        assertEquals(1, warnings.size)
        // The recorded string starts with the warning code MediaFiltered, then the message naming
        // the left-out format.
        assertEquals(true, warnings.single().startsWith("MediaFiltered The audio quality with ID low"))
    }
}
