/*
 * Helpers that take a DASH manifest out of a timeline window, list its periods, convert media3
 * emsg messages into the player API's EventMessage and read event messages back out of a Metadata.
 */
package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.dash.manifest.Period
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.metadata.emsg.EventMessage

internal object DashEventUtils {
    fun getDashManifest(window: Timeline.Window): DashManifest? = extractManifest(window)

    fun toEventMessage(message: com.bitmovin.media3.extractor.metadata.emsg.EventMessage): EventMessage {
        // An unset media3 duration (C.TIME_UNSET) becomes null instead of being passed through.
        return EventMessage(
            message.schemeIdUri,
            message.value,
            if (message.durationMs == C.TIME_UNSET) null else message.durationMs,
            message.id,
            message.messageData,
        )
    }
    fun getEventMessagesFromManifest(manifest: DashManifest): List<Period> {
        return getPeriods(manifest)
    }

    fun getMetadataEntries(metadata: Metadata): List<EventMessage> {
        return getEventMessages(metadata)
    }

    private fun extractManifest(window: Timeline.Window): DashManifest? {
        // Returns null when the window's manifest is absent or not a DashManifest.
        return window.manifest as? DashManifest
    }

    private fun getPeriods(manifest: DashManifest): List<Period> {
        return List(manifest.periodCount) { index -> manifest.getPeriod(index) }
    }

    private fun getEventMessages(metadata: Metadata): List<EventMessage> {
        // Each entry is cast to EventMessage, so a Metadata holding another entry type throws
        // here.
        return List(metadata.length()) { index -> metadata[index] as EventMessage }
    }
}
