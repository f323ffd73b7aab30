/*
 * Turns a player error code and its replacements into a localized message and emits it as a
 * PlayerEvent.Error carrying the caller's data. A prebuilt error event passes unchanged to the
 * PlayerEventEmitter.
 */
package com.bitmovin.player.core.messages

import android.content.Context
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter

internal class PlayerErrorEmitter(
    private val context: Context,
    private val eventEmitter: PlayerEventEmitter
) : DeficiencyEmitter {
    override fun emitError(errorCode: PlayerErrorCode, data: Any?, vararg replacements: String) {
        val message = DeficiencyMessages.getMessage(context, errorCode, *replacements)
        emit(PlayerEvent.Error(errorCode, message, data))
    }

    override fun emit(errorEvent: PlayerEvent.Error) {
        eventEmitter.emit(errorEvent)
    }
}
