package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode

/**
 * The events of a source.
 */
sealed class SourceEvent : Event() {
    /** A source error: [code], its [message] and what caused it, [data]. */
    class Error(val code: SourceErrorCode, val message: String, val data: Any? = null) : SourceEvent()

    /** A source warning: [code] and its [message]. */
    class Warning(val code: SourceWarningCode, val message: String) : SourceEvent()

    /** The source was unloaded. */
    class Unloaded : SourceEvent()
}
