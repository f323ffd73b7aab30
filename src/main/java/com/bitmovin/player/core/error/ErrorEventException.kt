/*
 * Exceptions carrying a player or source error event; the source variant also keeps its source id,
 * and both constructors are module-internal.
 */
package com.bitmovin.player.core.error

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent

sealed class ErrorEventException : RuntimeException() {
    class PlayerError internal constructor(val errorEvent: PlayerEvent.Error) : ErrorEventException()

    class SourceError internal constructor(val sourceId: String, val errorEvent: SourceEvent.Error) : ErrorEventException()
}
