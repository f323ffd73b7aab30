package com.bitmovin.player.core.metadata

import com.bitmovin.media3.common.C
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.dash.manifest.DashManifest
import com.bitmovin.media3.exoplayer.dash.manifest.Period
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.metadata.emsg.EventMessage

internal object DashEventUtils {
    /**
     * Null when the window carries no manifest or a non-DASH one.
     */
    fun getDashManifest(window: Timeline.Window): DashManifest? = extractManifest(window)

    fun toEventMessage(message: m5.a_2): EventMessage {
        return EventMessage(
            message.h,
            message.i,
            if (message.j == C.TIME_UNSET) null else message.j,
            message.k,
            message.l,
        )
    }
    fun getEventMessagesFromManifest(manifest: DashManifest): List<Period> {
        return getPeriods(manifest)
    }

    fun getMetadataEntries(metadata: Metadata): List<EventMessage> {
        return getEventMessages(metadata)
    }

    private fun extractManifest(window: Timeline.Window): DashManifest? {
        return window.manifest as? DashManifest
    }

    private fun getPeriods(manifest: DashManifest): List<Period> {
        return List(manifest.periodCount) { index -> manifest.getPeriod(index) }
    }

    /**
     * Every entry must be an EventMessage; any other entry type fails the cast.
     */
    private fun getEventMessages(metadata: Metadata): List<EventMessage> {
        return List(metadata.length()) { index -> metadata[index] as EventMessage }
    }
}
