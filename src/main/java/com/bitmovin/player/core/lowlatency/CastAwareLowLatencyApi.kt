/*
 * Routes low-latency settings and readings to the cast player while a cast session is active, and
 * to the local player otherwise. All reads come from the active player. Both synchronization
 * configs are written to both players so they hold across a switch, whereas a target latency
 * reaches the cast player only while casting but always reaches the local player.
 */
package com.bitmovin.player.core.lowlatency

import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.live.LowLatencySynchronizationConfig
import com.bitmovin.player.core.casting.CastRemoteControl
import com.bitmovin.player.core.source.CastPlaybackController
import com.bitmovin.player.core.source.LocalPlayer
import com.bitmovin.player.core.wiring.PlayerEngine

internal class CastAwareLowLatencyApi(
    private val localPlayer: LocalPlayer,
    private val castPlayer: CastPlaybackController?,
    private val remoteControl: CastRemoteControl?,
) : LowLatencyApi {
    private val activePlayer: PlayerEngine
        get() = if (castPlayer != null && remoteControl?.isCasting == true) {
            castPlayer
        } else {
            localPlayer
        }

    override var catchupConfig: LowLatencySynchronizationConfig?
        get() = activePlayer.lowLatency.catchupConfig
        set(value) {
            castPlayer?.lowLatency?.catchupConfig = value
            localPlayer.lowLatency.catchupConfig = value
        }

    override var fallbackConfig: LowLatencySynchronizationConfig?
        get() = activePlayer.lowLatency.fallbackConfig
        set(value) {
            castPlayer?.lowLatency?.fallbackConfig = value
            localPlayer.lowLatency.fallbackConfig = value
        }

    override val latency: Double
        get() = activePlayer.lowLatency.latency

    override var targetLatency: Double
        get() = activePlayer.lowLatency.targetLatency
        set(value) {
            if (castPlayer != null && remoteControl?.isCasting == true) {
                castPlayer.lowLatency.targetLatency = value
            }
            localPlayer.lowLatency.targetLatency = value
        }
}
