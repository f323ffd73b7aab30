package com.bitmovin.player.core.media

import com.bitmovin.player.api.media.audio.AudioTrack

/**
 * The audio track selected in a period (null: none).
 */
internal data class AudioTrackSelection(val audioTrack: AudioTrack?)
