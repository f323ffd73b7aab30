/*
 * Turns a media3 Format into an AudioQuality and reports formats that were filtered out of a
 * source as MediaFiltered warnings. The two internal functions only delegate to the private
 * builders below them.
 */
package com.bitmovin.player.core.audio2

import com.bitmovin.media3.common.Format
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.core.label.createAudioQualityLabel
import com.bitmovin.player.core.messages.DeficiencyService
import java.util.UUID

internal fun Format.toAudioQuality(config: SourceConfig): AudioQuality = buildAudioQuality(
  this, config
)

internal fun reportFilteredQuality(
  deficiencyService: DeficiencyService,
  format: Format
) = emitFilteredWarning(deficiencyService, format)

/**
 * The id falls back to a random UUID when the format has none, so repeated calls on such a format
 * give different ids. The provisional label uses integer division, so a bitrate of 128500 gives
 * "128kbps". That provisional quality is passed to createAudioQualityLabel, and the result
 * replaces the label.
 */
private fun buildAudioQuality(
  format: Format,
  config: SourceConfig
): AudioQuality = AudioQuality(
  id = format.id ?: UUID.randomUUID().toString(),
  label = "${format.bitrate / 1000}kbps",
  bitrate = format.bitrate,
  codec = format.codecs,
).let { audioQuality ->
  audioQuality.copy(label = createAudioQualityLabel(config, audioQuality))
}

private fun emitFilteredWarning(
  deficiencyService: DeficiencyService,
  format: Format
) = deficiencyService.emit(
  SourceEvent.Warning(
    code = SourceWarningCode.MediaFiltered,
    message = "The audio quality with ID ${format.id}, language ${format.language}, codecs ${format.codecs} and bitrate ${format.bitrate} was filtered out of the source",
  ),
)
