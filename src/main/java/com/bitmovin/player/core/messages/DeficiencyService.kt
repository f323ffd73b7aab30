package com.bitmovin.player.core.messages

import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent

/**
 * Reports one source's errors and warnings as [SourceEvent.Error] and [SourceEvent.Warning]: from a
 * code and the values for the placeholders of its message, or as a ready warning event.
 */
internal interface DeficiencyService {
    fun emitError(errorCode: SourceErrorCode, data: Any?, vararg replacements: String)

    fun emitWarning(warningCode: SourceWarningCode, vararg replacements: String)

    fun emit(warningEvent: SourceEvent.Warning)
}
