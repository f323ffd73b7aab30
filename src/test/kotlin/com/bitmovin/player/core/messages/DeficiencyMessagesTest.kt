/*
 * Tests how deficiency codes become Error and Warning events whose text comes from the app's
 * resources. Player errors go out through the emitter from PlayerErrorEmitterFactory, and source
 * errors and warnings through the DeficiencyService from SourceEventEmitterFactory. The tests also
 * cover emitNoSessionWarning and rootCause. Both emitters post through one main-looper handler, so
 * each test idles the looper with runMain before reading heard.
 */
package com.bitmovin.player.core.messages

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.core.event.PlayerEventEmitter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.bitmovin.player.core.event.SourceEventEmitter as SourceEmitter

@RunWith(RobolectricTestRunner::class)
class DeficiencyMessagesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One main-looper handler shared by both emitters, so a single idle delivers everything.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val playerEmitter = PlayerEventEmitter(handler)
    private val sourceEmitter = SourceEmitter(handler)
    /**
     * Events in delivery order; tests index into it.
     */
    private val heard = mutableListOf<Event>()

    private fun runMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aPlayerErrorCodeEmitsAnErrorWithItsResourceTextFilledAndItsCause() {
        playerEmitter.on(PlayerEvent.Error::class) { heard.add(it) }
        // The factory takes lambdas that supply the context and the player emitter; get yields the
        // error emitter.
        val emitter = PlayerErrorEmitterFactory.create({ context }, { playerEmitter }).get()
        val cause = IllegalStateException("bad key")
        // Only "bad key" appears in the message; "ignored" does not show up in the text.
        emitter.emitError(PlayerErrorCode.LicenseAuthenticationFailed, cause, "bad key", "ignored")
        runMain()
        val error = heard.single() as PlayerEvent.Error
        assertEquals(PlayerErrorCode.LicenseAuthenticationFailed, error.code)
        assertEquals("The player license could not be authenticated: bad key", error.message)
        // The cause object itself travels as the error's data.
        assertSame(cause, error.data)
    }

    @Test
    fun aSourceWarningReachesTheSourceEmitterWithItsOwnText() {
        sourceEmitter.on(SourceEvent.Warning::class) { heard.add(it) }
        val service: DeficiencyService = SourceEventEmitterFactory.newInstance(context, sourceEmitter)
        // Each warning code has its own text, and the argument fills its placeholder.
        service.emitWarning(SourceWarningCode.SubtitleLoadingFailed, "404")
        service.emitWarning(SourceWarningCode.SubtitleParsingFailed, "cue 3")
        runMain()
        val warnings = heard.map { it as SourceEvent.Warning }
        assertEquals(listOf(SourceWarningCode.SubtitleLoadingFailed, SourceWarningCode.SubtitleParsingFailed), warnings.map { it.code })
        assertEquals(
            listOf("The subtitle could not be loaded: 404", "The subtitle could not be parsed: cue 3"),
            warnings.map { it.message },
        )
    }

    @Test
    fun aSourceErrorReachesTheSourceEmitterWithItsDataAndAnUnmappedCodeHasAnEmptyMessage() {
        sourceEmitter.on(SourceEvent::class) { heard.add(it) }
        val service = SourceEventEmitterFactory.newInstance(context, sourceEmitter)
        // 403 travels as the event's data, and "403" fills the message text.
        service.emitError(SourceErrorCode.DrmRequestFailed, 403, "403")
        // With no text for this code, the warning's message is empty.
        service.emitWarning(SourceWarningCode.MediaFiltered)
        runMain()
        val error = heard[0] as SourceEvent.Error
        assertEquals("The DRM license request failed: 403", error.message)
        assertEquals(403, error.data)
        assertEquals("", (heard[1] as SourceEvent.Warning).message)
    }

    @Test
    fun anApiCallWithoutASessionWarnsWithTheApiName() {
        playerEmitter.on(PlayerEvent.Warning::class) { heard.add(it) }
        // Reports IncorrectApiUsage with the name of the call that had no session in its text.
        playerEmitter.emitNoSessionWarning("seek")
        runMain()
        val warning = heard.single() as PlayerEvent.Warning
        assertEquals(PlayerWarningCode.IncorrectApiUsage, warning.code)
        assertEquals("There is no active playback session, therefore seek has no effect.", warning.message)
    }

    @Test
    fun theRootCauseIsTheEndOfTheCauseChain() {
        val root = java.io.IOException("socket closed")
        // The chain runs RuntimeException → IllegalStateException → IOException, so the
        // IOException is the root.
        val chained = RuntimeException(IllegalStateException(root))
        assertSame(root, chained.rootCause())
        // An exception with no cause is its own root.
        assertSame(root, root.rootCause())
    }
}
