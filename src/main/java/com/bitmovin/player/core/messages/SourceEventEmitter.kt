/*
 * Turns source error and warning codes into SourceEvent.Error and SourceEvent.Warning events with
 * localized messages and forwards them to the core SourceEventEmitter. That emitter has the same
 * simple name as this class, so it is referenced fully qualified. Callers can also pass ready-made
 * events through the emit overloads.
 */
package com.bitmovin.player.core.messages

import android.content.Context
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent

internal class SourceEventEmitter(
    private val context: Context,
    private val eventEmitter: com.bitmovin.player.core.event.SourceEventEmitter
) : DeficiencyService {
    override fun emitError(errorCode: SourceErrorCode, data: Any?, vararg replacements: String) {
        val message = DeficiencyMessages.getMessage(context, errorCode, *replacements)
        emit(SourceEvent.Error(errorCode, message, data))
    }

    override fun emitWarning(warningCode: SourceWarningCode, vararg replacements: String) {
        val message = DeficiencyMessages.getMessage(context, warningCode, *replacements)
        emit(SourceEvent.Warning(warningCode, message))
    }

    /**
     * Unlike the warning overload, this is not an override, so it is reachable only through this
     * class type.
     */
    fun emit(errorEvent: SourceEvent.Error) {
        eventEmitter.emit(errorEvent)
    }

    override fun emit(warningEvent: SourceEvent.Warning) {
        eventEmitter.emit(warningEvent)
    }
}
