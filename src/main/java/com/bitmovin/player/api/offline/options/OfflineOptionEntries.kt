package com.bitmovin.player.api.offline.options

/** What the offline content manager does with an entry when the options are processed. */
enum class OfflineOptionEntryAction {
    Download,
    Delete,
}

/** The download state of an entry, as the engine's download reports it. */
enum class OfflineOptionEntryState {
    NotDownloaded,
    Downloading,
    Downloaded,
    Suspended,
    Failed,
    Deleting,
}

/** One rendition of an offline content: its format, its state and the action asked for it. */
abstract class OfflineOptionEntry(
    val id: String?,
    val bitrate: Int,
    val mimeType: String?,
    val codecs: String?,
    val language: String?,
    val state: OfflineOptionEntryState,
) {
    var action: OfflineOptionEntryAction? = null
}

open class VideoOfflineOptionEntry(
    id: String?,
    bitrate: Int,
    mimeType: String?,
    codecs: String?,
    language: String?,
    val width: Int,
    val height: Int,
    val frameRate: Float,
    state: OfflineOptionEntryState,
) : OfflineOptionEntry(id, bitrate, mimeType, codecs, language, state)

open class AudioOfflineOptionEntry(
    id: String?,
    bitrate: Int,
    mimeType: String?,
    codecs: String?,
    language: String?,
    val channelCount: Int,
    val sampleRate: Int,
    state: OfflineOptionEntryState,
) : OfflineOptionEntry(id, bitrate, mimeType, codecs, language, state)

open class TextOfflineOptionEntry(
    id: String?,
    bitrate: Int,
    mimeType: String?,
    codecs: String?,
    language: String?,
    state: OfflineOptionEntryState,
) : OfflineOptionEntry(id, bitrate, mimeType, codecs, language, state)

/** The source's thumbnail track. */
open class ThumbnailOfflineOptionEntry(val id: String, val state: OfflineOptionEntryState) {
    var action: OfflineOptionEntryAction? = null
}

/** The renditions of an offline content, by kind, and its thumbnail track, if it has one. */
class OfflineContentOptions(
    val videoOptions: List<OfflineOptionEntry>,
    val audioOptions: List<OfflineOptionEntry>,
    val textOptions: List<OfflineOptionEntry>,
    val thumbnailOption: ThumbnailOfflineOptionEntry?,
)
