/*
 * Pairs the public offline option entries with what the download code needs internally. Video,
 * audio and text entries carry the StreamKey of their stream through InternalOfflineOptionEntry,
 * while thumbnail entries carry only an id and a state. toEntries flattens a content's options
 * into one list.
 */
package com.bitmovin.player.core.options

import com.bitmovin.media3.common.StreamKey
import com.bitmovin.player.api.offline.options.AudioOfflineOptionEntry
import com.bitmovin.player.api.offline.options.OfflineContentOptions
import com.bitmovin.player.api.offline.options.OfflineOptionEntry
import com.bitmovin.player.api.offline.options.OfflineOptionEntryState
import com.bitmovin.player.api.offline.options.TextOfflineOptionEntry
import com.bitmovin.player.api.offline.options.ThumbnailOfflineOptionEntry
import com.bitmovin.player.api.offline.options.VideoOfflineOptionEntry

/** An entry that names the stream of the content it downloads or deletes. */
internal interface InternalOfflineOptionEntry {
    /**
     * Gives the period, group and stream indices of the entry's stream.
     */
    val streamKey: StreamKey
}

/**
 * Every other argument is passed on to the public video entry unchanged, and only streamKey is
 * kept here.
 */
internal class VideoOptionEntry(
    id: String?,
    bitrate: Int,
    mimeType: String?,
    codecs: String?,
    language: String?,
    width: Int,
    height: Int,
    frameRate: Float,
    override val streamKey: StreamKey,
    state: OfflineOptionEntryState,
) : VideoOfflineOptionEntry(id, bitrate, mimeType, codecs, language, width, height, frameRate, state),
    InternalOfflineOptionEntry

/**
 * Channel count and sample rate go to the public audio entry, next to the stream key that this
 * class adds.
 */
internal class AudioOptionEntry(
    id: String?,
    bitrate: Int,
    mimeType: String?,
    codecs: String?,
    language: String?,
    channelCount: Int,
    sampleRate: Int,
    override val streamKey: StreamKey,
    state: OfflineOptionEntryState,
) : AudioOfflineOptionEntry(id, bitrate, mimeType, codecs, language, channelCount, sampleRate, state),
    InternalOfflineOptionEntry

/**
 * This entry adds only the stream key to the public text entry's fields.
 */
internal class TextOptionEntry(
    id: String?,
    bitrate: Int,
    mimeType: String?,
    codecs: String?,
    language: String?,
    override val streamKey: StreamKey,
    state: OfflineOptionEntryState,
) : TextOfflineOptionEntry(id, bitrate, mimeType, codecs, language, state), InternalOfflineOptionEntry

/**
 * This class is not an InternalOfflineOptionEntry, because it has no stream key. toEntries below
 * leaves thumbnail options out as well.
 */
internal class ThumbnailOptionEntry(id: String, state: OfflineOptionEntryState) :
    ThumbnailOfflineOptionEntry(id, state)

/** The video, audio and text entries, in that order. */
internal fun OfflineContentOptions.toEntries(): List<OfflineOptionEntry> = videoOptions + audioOptions + textOptions
