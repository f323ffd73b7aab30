/*
 * Feeds engine errors to the error handler through the listeners it registered on a recording
 * engine, and checks where each error is reported. Errors tied to a media period of source a go to
 * that source's deficiency service. Other renderer errors, apart from an expired DRM key, and
 * unexpected errors go to the player's emitter. The engine's timeline holds one window whose media
 * item is tagged with source a's id.
 */
package com.bitmovin.player.core.source

import android.media.MediaCodec
import com.bitmovin.media3.common.MediaItem
import com.bitmovin.media3.common.MediaPeriodId
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.ExoPlaybackException
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ExoErrorHandlerTest {
    /**
     * The timeline is set before the handler is built and stays the same for every test.
     */
    private val engine = RecordingEngine().apply { timeline = OneSourceTimeline("a") }
    private val source = FakeSource("a")
    private val playerErrors = RecordingDeficiencyEmitter()
    private val handler = ExoErrorHandler(playerErrors, engine.adapter, ListSourceProvider(listOf(source), "a"))

    /**
     * Delivers the error to every listener the handler added, as the engine would.
     */
    private fun fail(error: ExoPlaybackException) = engine.listeners.forEach { it.onPlayerError(error) }

    @After
    fun dispose() = handler.dispose()

    @Test
    fun aSourceErrorGoesToTheSourceWithTheRootCauseMessage() {
        // The innermost message, segment 404, is the one reported; the outer exception itself is
        // passed as the data.
        val cause = IOException("outer", IOException("segment 404"))
        fail(ExoPlaybackException.createForSource(cause, MediaPeriodId("period-a")))

        assertEquals(listOf(Triple(SourceErrorCode.General, cause, "segment 404")), source.deficiencyService.errors)
        assertEquals(0, playerErrors.errors.size)
    }

    @Test
    fun anExpiredKeyIsTheSourcesDrmKeyExpiredOtherRendererErrorsThePlayers() {
        // An expired-key crypto error is routed to the source as DrmKeyExpired, while a plain
        // renderer failure goes to the player as General.
        val expired = MediaCodec.CryptoException(MediaCodec.CryptoException.ERROR_KEY_EXPIRED, "key expired")
        fail(ExoPlaybackException.createForRenderer(expired, MediaPeriodId("period-a")))
        fail(ExoPlaybackException.createForRenderer(IllegalStateException("decoder"), MediaPeriodId("period-a")))

        assertEquals(listOf(Triple(SourceErrorCode.DrmKeyExpired, expired, "key expired")), source.deficiencyService.errors)
        // Only the code and the message are compared for the player error.
        assertEquals(listOf(PlayerErrorCode.General to "decoder"), playerErrors.errors.map { it.first to it.third })
    }

    @Test
    fun anUnexpectedErrorIsThePlayers() {
        val cause = IllegalArgumentException("bug")
        fail(ExoPlaybackException.createForUnexpected(cause))

        assertEquals(listOf(Triple(PlayerErrorCode.General, cause, "bug")), playerErrors.errors)
    }

    @Test
    fun aSourceErrorOfNoKnownPeriodIsDroppedAndNothingAfterDispose() {
        // A source error with no media period is reported nowhere. After dispose the handler no
        // longer listens, so the late unexpected error is lost too.
        fail(ExoPlaybackException.createForSource(IOException("lost"), null))
        handler.dispose()
        fail(ExoPlaybackException.createForUnexpected(IllegalStateException("late")))

        assertEquals(0, source.deficiencyService.errors.size + playerErrors.errors.size)
    }
}

/** One window, playing the media item of source [sourceId], in one period. */
internal class OneSourceTimeline(private val sourceId: String) : Timeline() {
    override fun getWindowCount() = 1

    /**
     * The window's media item carries the source id as its tag; the URL only has to be well
     * formed.
     */
    override fun getWindow(windowIndex: Int, window: Window): Window =
        window.apply { mediaItem = MediaItem.Builder().setUri("https://media.test/$sourceId.mpd").setTag(sourceId).build() }

    /**
     * Returns the given period untouched.
     */
    override fun getPeriod(periodIndex: Int, period: Period) = period

    /**
     * Every period uid resolves to window 0, so any period belongs to the single window.
     */
    override fun getPeriodByUid(uid: Any, period: Period) = period.apply { windowIndex = 0 }
}
