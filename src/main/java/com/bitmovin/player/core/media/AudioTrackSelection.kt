package com.bitmovin.player.core.media

import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.core.audio2.AudioQualityDefaults

/**
 * The audio selected in a period: its track (null: none) and whether the engine chose it
 * ([isAuto]: no track asked for); the audio quality asked for in the period
 * ([preferredAudioQuality], "auto" for the engine's choice) and whether that quality is played as
 * one of the track's own ([isCombinedAudioQualitySelected]; no selection of this player sets it).
 */
internal data class AudioTrackSelection(
    val audioTrack: AudioTrack?,
    val isAuto: Boolean = true,
    val preferredAudioQuality: AudioQuality = AudioQualityDefaults.AUTO,
    val isCombinedAudioQualitySelected: Boolean = false,
)
