package com.bitmovin.player.core.source

import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter

/** A call that the current playback cannot honour: a warning with [message]; the call does nothing else. */
internal fun PlayerEventEmitter.unsupportedFeature(message: String) = emit(PlayerEvent.Warning(PlayerWarningCode.General, message))
