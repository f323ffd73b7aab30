package com.bitmovin.player.core.messages

import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.event.PlayerEvent

/**
 * Reports the player's errors as [PlayerEvent.Error]: [emitError] builds the event from a code,
 * what caused it ([data]) and the values for the placeholders of the code's message.
 */
internal interface DeficiencyEmitter {
    fun emitError(errorCode: PlayerErrorCode, data: Any?, vararg replacements: String)

    fun emit(errorEvent: PlayerEvent.Error)
}
