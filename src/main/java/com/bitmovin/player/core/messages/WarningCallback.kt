package com.bitmovin.player.core.messages

import com.bitmovin.player.api.deficiency.SourceWarningCode

/**
 * Told of a source warning by parts that have no event emitter of their own (data sources, DRM
 * helpers); the player passes it on as a source warning event.
 */
fun interface WarningCallback {
    fun onWarning(code: SourceWarningCode, message: String)
}
