/*
 * Wires the default track selection handler for source "a" to real translators, a real audio track
 * mapper and a codec-priority selector. Its engine adapter is a proxy that answers only with the
 * capabilities of the default renderers. Each test passes one period's track groups to
 * onTrackChanged and reads the resulting video qualities, audio tracks with their qualities, and
 * local and remote subtitle tracks from the playback session. A recording deficiency service
 * collects warning messages, so the tests can see which tracks were filtered out. One test then
 * hands an engine audio selection to the audio selection updater, which shares the handler's group
 * id mapper.
 */
package com.bitmovin.player.core.track

import com.bitmovin.media3.common.C
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.media3.common.Format
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.common.TrackGroup
import com.bitmovin.media3.exoplayer.DefaultRenderersFactory
import com.bitmovin.media3.exoplayer.source.TrackGroupArray
import com.bitmovin.media3.exoplayer.trackselection.FixedTrackSelection
import com.bitmovin.player.api.media.LabelingConfig
import com.bitmovin.player.api.media.audio.AudioLabeler
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.ForcedSubtitleCallback
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.abr.CodecPriorityTrackSelector
import com.bitmovin.player.core.abr.ListenerAdaptiveTrackSelection
import com.bitmovin.player.core.audio.DefaultAudioTrackMapper
import com.bitmovin.player.core.audio.TrackGroupIdMapper
import com.bitmovin.player.core.audio2.SourceAudioQualityProvider
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.loader.CombinedPeriodId
import com.bitmovin.player.core.source.FakeSource
import com.bitmovin.player.core.source.FixedConfigService
import com.bitmovin.player.core.source.ListSourceProvider
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.SourceStore
import com.bitmovin.player.core.subtitle2.DefaultSubtitleTrackTranslator
import com.bitmovin.player.core.video.DefaultVideoQualityTranslator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class DefaultTrackSelectionHandlerTest {
    private val store = PlayerStore()
    private val session = store.get(PlaybackSession::class, "a")
    /**
     * Two side-loaded subtitles, en and vi, with vi added as forced.
     */
    private val config = SourceConfig("http://localhost/a.mpd", SourceType.Dash).apply {
        addSubtitleTrack("http://localhost/en.vtt", "en", "English", false, "en")
        addSubtitleTrack("http://localhost/vi.vtt", "vi", "vi", true, "vi")
    }
    private val sources = ListSourceProvider(listOf(FakeSource("a", config)), "a")
    /**
     * A config service built with no arguments, so the filter runs with the default media filter
     * settings.
     */
    private val filter = ConfigTrackSelectionFilter(FixedConfigService())
    private val warnings = mutableListOf<String?>()
    /**
     * Errors and coded warnings are dropped. Only warning events emitted directly are recorded, by
     * their message.
     */
    private val deficiencies = object : DeficiencyService {
        override fun emitError(errorCode: SourceErrorCode, data: Any?, vararg replacements: String) {}
        override fun emitWarning(warningCode: SourceWarningCode, vararg replacements: String) {}
        override fun emit(warningEvent: SourceEvent.Warning) {
            warnings += warningEvent.message
        }
    }
    /**
     * The same mapper goes to the audio track mapper here and to the selection updater in the
     * second test, so both work from one set of group ids.
     */
    private val trackIds = TrackGroupIdMapper()
    /**
     * The capabilities of the default renderers decide which formats count as playable, for
     * example the image track and the unknown audio format below.
     */
    private val renderers = DefaultRenderersFactory(null).createRenderers(null).map { it.capabilities }.toTypedArray()
    /**
     * Every other adapter call returns null, so the handler gets real data only from getRenderers.
     */
    private val engine = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayerAdapter::class.java)) { _, method, _ ->
        if (method.name == "getRenderers") renderers else null
    } as ExoPlayerAdapter
    private val handler = DefaultTrackSelectionHandler(
        "a",
        SourceStore(store, "a"),
        DefaultVideoQualityTranslator(filter, deficiencies),
        DefaultSubtitleTrackTranslator(config, CaptionLabelGenerator()),
        DefaultAudioTrackMapper("a", sources, SourceAudioQualityProvider("a", sources, filter, deficiencies), deficiencies, trackIds),
        CodecPriorityTrackSelector(ListenerAdaptiveTrackSelection.AdaptiveFactory()),
        engine,
    )
    private val period = CombinedPeriodId.create("playlist", "source")
    /**
     * A timeline with no windows, passed only because onTrackChanged takes one.
     */
    private val timeline = object : Timeline() {
        override fun getWindowCount() = 0
        override fun getWindow(windowIndex: Int, window: Window) = window
        override fun getPeriod(periodIndex: Int, period: Period) = period
        override fun getPeriodByUid(uid: Any, period: Period) = period
    }

    /**
     * Builds a format with the given id and sample MIME type, then applies any extra settings.
     */
    private fun format(id: String?, mimeType: String, configure: Format.() -> Unit = {}) = Format().apply {
        this.id = id
        sampleMimeType = mimeType
        configure()
    }

    /**
     * Two variants of the same Vietnamese audio track that differ only in bitrate, 64_000 and
     * 128_000.
     */
    private val audio = TrackGroup(
        format("a-low", "audio/mp4a-latm") { language = "vi"; bitrate = 64_000 },
        format("a-high", "audio/mp4a-latm") { language = "vi"; bitrate = 128_000 },
    )

    @Test
    fun aPeriodsGroupsBecomeItsQualitiesAndTracksWithTheirLabels() {
        val video = TrackGroup(format("v", "video/avc") { width = 1280; height = 720; bitrate = 2_000_000 }, format("img", "image/jpeg"))
        // Their ids en and vi match the tracks added to the config, so they are treated as the
        // side-loaded ones and stay out of the remote list checked below.
        val sideLoaded = TrackGroup(format("en", "text/vtt") { language = "en" }, format("vi", "text/vtt") { language = "vi"; selectionFlags = C.SELECTION_FLAG_FORCED })
        // An unnamed caption with no language and a German track, which are expected as the remote
        // subtitles of the period.
        val embedded = TrackGroup(format("cc", "text/vtt"), format("de", "text/vtt") { language = "de" })

        handler.onTrackChanged(period, TrackGroupArray(video, audio, sideLoaded, embedded), timeline)

        // The image track in the video group is not played by the video renderer: filtered and reported.
        assertEquals(listOf(VideoQuality("v", "720p", 2_000_000, null, 1280, 720)), session.availableVideoQualities.value[period])
        assertEquals(1, warnings.size)
        // The single entry means the two variants form one audio track, with both variants as its
        // qualities.
        val (track, qualities) = session.availableAudioQualities.value.getValue(period).entries.single()
        // Outside HLS the language labels the track; the group the engine selected is the default one.
        assertEquals(listOf("0", "vi", "vi", true), listOf(track.id, track.label, track.language, track.isDefault))
        // The bitrates of 64_000 and 128_000 are expected as 64kbps and 128kbps, in group order.
        assertEquals(listOf("64kbps", "128kbps"), qualities.map(AudioQuality::label))
        // The side-loaded tracks stay as the config has them; the manifest's unnamed caption gets a CC label.
        assertEquals(config.subtitleTracks, session.localSubtitleTracks.value)
        assertEquals(
            listOf(SubtitleTrack("", "Captions (CC1)", "cc", null, false, "text/vtt"), SubtitleTrack("", "de", "de", "de", false, "text/vtt")),
            session.remoteSubtitleTracksByPeriod.value[period],
        )
    }

    @Test
    fun theEnginesAudioSelectionBecomesTheSelectedTrackAndPlaybackQuality() {
        handler.onTrackChanged(period, TrackGroupArray(audio), timeline)

        // The array holds one selection per renderer: none for the first, and for the second a
        // selection fixed on index 1 of the audio group, which is the 128_000 variant a-high.
        AudioSelectionUpdater("a", SourceStore(store, "a"), trackIds).onTracksSelected(arrayOf(null, FixedTrackSelection(audio, 1)), period)

        assertEquals("vi", session.selectedAudio.value[period]?.audioTrack?.language)
        assertEquals("a-high", session.playbackAudioQuality.value?.id)
    }

    @Test
    fun theConfigsLabelersAndForcedCallbackDecideAndAnAudioTrackWithoutQualitiesIsDropped() {
        // Subtitles are labelled sub plus their id and audio tracks audio plus their language, and
        // the assertions below rely on both. The forced callback marks only the subtitle labelled
        // sub cc as forced, even though its format has no forced flag.
        config.labelingConfig = LabelingConfig({ "sub ${it.id}" }, AudioLabeler { "audio ${it.language}" })
        config.forcedSubtitleCallback = ForcedSubtitleCallback { it.label == "sub cc" }
        // An audio group whose one track no renderer plays.
        val unplayable = TrackGroup(format("x", "application/x-unknown") { containerMimeType = "audio/mp4"; language = "de" })

        handler.onTrackChanged(period, TrackGroupArray(audio, unplayable, TrackGroup(format("cc", "text/vtt"))), timeline)

        // Only the Vietnamese track is left, because the German group has no playable quality.
        assertEquals(listOf("audio vi"), session.availableAudioQualities.value.getValue(period).keys.map { it.label })
        assertEquals("An audio track for language de was filtered out of the source", warnings.last())
        assertEquals(listOf("sub cc" to true), session.remoteSubtitleTracksByPeriod.value.getValue(period).map { it.label to it.isForced })
    }
}
