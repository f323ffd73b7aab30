package com.bitmovin.player.core.webvtt

import android.net.Uri
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.thumbnail.PlaylistLoaderResult
import com.bitmovin.player.core.thumbnail.ThumbnailLoader
import com.bitmovin.player.core.thumbnail.ThumbnailLoaderResult
import com.bitmovin.player.core.thumbnail.ParsedThumbnailTrack
import java.net.URI

/**
 * Loads a WebVTT thumbnail track and reads each cue into a thumbnail: its times, and the image
 * its text names (relative to the track's url), cut to `#xywh=x,y,w,h` where the text gives it
 * (else the whole image, width and height -1). A failed load or a file that is no WebVTT is
 * reported and gives no track.
 */
internal class WebVttThumbnailTrackParser(
    private val loader: ThumbnailLoader,
    private val deficiencyService: DeficiencyService,
) {
    suspend fun parse(result: PlaylistLoaderResult.WebVtt): List<ParsedThumbnailTrack> {
        val text = when (val loaded = loader.load(result.url)) {
            is ThumbnailLoaderResult.Failure -> return emptyList<ParsedThumbnailTrack>().also { deficiencyService.emit(loaded.warning) }
            is ThumbnailLoaderResult.Success -> loaded.data.decodeToString()
        }
        return try {
            listOf(ParsedThumbnailTrack.SingleQualityThumbnailTrack(parseCues(result.url, text)))
        } catch (exception: IllegalArgumentException) {
            deficiencyService.emit(SourceEvent.Warning(SourceWarningCode.ThumbnailParsingFailed, "Could not parse thumbnail track"))
            emptyList()
        }
    }

    private fun parseCues(url: String, text: String): List<Thumbnail> {
        val lines = text.removePrefix("\uFEFF").lines().map { it.trim() }
        require(lines.first().startsWith("WEBVTT")) { "Not a WebVTT file" }
        return lines.indices.filter { "-->" in lines[it] }.map { index ->
            val (start, end) = lines[index].split("-->").map { parseTime(it.trim().substringBefore(' ')) }
            val cueText = lines.getOrElse(index + 1) { "" }
            val image = URI.create(url).resolve(cueText.substringBefore('#')).toString()
            val region = cueText.substringAfter("#xywh=", "").removePrefix("pixel:")
                .takeIf { it.isNotEmpty() }?.split(',')?.map { it.trim().toInt() } ?: listOf(0, 0, -1, -1)
            require(region.size == 4) { "Bad #xywh in $cueText" }
            Thumbnail(start, end, region[0], region[1], region[2], region[3], Uri.parse(image), cueText)
        }
    }

    /** "[hh:]mm:ss.ttt" in seconds. */
    private fun parseTime(time: String): Double =
        time.split(':').fold(0.0) { seconds, part -> seconds * 60 + part.toDouble() }
}
