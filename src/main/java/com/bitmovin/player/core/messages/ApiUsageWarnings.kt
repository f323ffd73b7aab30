/*
 * Extension functions on PlayerEventEmitter build IncorrectApiUsage warning events with fixed
 * English messages and emit them right away, bypassing the localized resources of
 * DeficiencyMessages.
 */
package com.bitmovin.player.core.messages

import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.event.PlayerEventEmitter

internal fun PlayerEventEmitter.emitSeekWarning() {
    val message = "Seeking is only allowed in VoD sources."
    val seekWarning = PlayerEvent.Warning(PlayerWarningCode.IncorrectApiUsage, message)
    emit(seekWarning)
}

internal fun PlayerEventEmitter.emitNoSessionWarning(apiName: String) {
    // apiName fills the single %s placeholder.
    val message = String.format("There is no active playback session, therefore %s has no effect.", apiName)
    val seekWarning = PlayerEvent.Warning(PlayerWarningCode.IncorrectApiUsage, message)
    emit(seekWarning)
}
