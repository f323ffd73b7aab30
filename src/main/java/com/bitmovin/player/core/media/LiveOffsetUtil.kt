package com.bitmovin.player.core.media

/**
 * Conversions from the engine's units to the player's seconds.
 */
object LiveOffsetUtil {
    @JvmStatic
    fun microsecondsToSeconds(microseconds: Long): Double = microseconds / 1_000_000.0

    /** [text] without the [char]s that it starts or ends with. */
    @JvmStatic
    fun trimChar(text: String, char: Char): String = text.trim(char)

    /** The subtitle mime type that the url's file extension names (query and fragment ignored), or null. */
    @JvmStatic
    fun inferMimeType(url: String?): String? =
        when (url?.substringBefore('?')?.substringBefore('#')?.substringAfterLast('.', "")?.lowercase()) {
            "vtt", "webvtt" -> "text/vtt"
            "srt" -> "application/x-subrip"
            "ttml", "dfxp", "xml" -> "application/ttml+xml"
            else -> null
        }
}
