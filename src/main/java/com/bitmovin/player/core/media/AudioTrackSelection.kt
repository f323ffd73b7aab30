package com.bitmovin.player.core.media

/**
 * The audio track selected in a period, by its [id].
 */
internal data class AudioTrackSelection(val id: String)
