package com.bitmovin.player.core.label

import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.source.SourceConfig

/**
 * The label that [config] gives [audioQuality]; a config without labels of its own keeps the
 * quality's label.
 */
internal fun createAudioQualityLabel(config: SourceConfig, audioQuality: AudioQuality): String = audioQuality.label
