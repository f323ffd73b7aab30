package com.bitmovin.player.api.metadata.id3

import com.bitmovin.player.api.metadata.Metadata
import kotlinx.serialization.Serializable

/** An ID3 frame, named by its four-letter [id]. */
@Serializable
abstract class Id3Frame(val id: String) : Metadata.Entry

/** An attached picture (APIC). */
@Serializable
class ApicFrame(val mimeType: String, val description: String?, val pictureType: Int, val pictureData: ByteArray) : Id3Frame("APIC")

/** A frame kept as its raw bytes. */
class BinaryFrame(id: String, val data: ByteArray) : Id3Frame(id)

/** A chapter (CHAP): its id, start and end in ms and bytes, and its sub-frames (null: not converted). */
@Serializable
class ChapterFrame(
    val chapterId: String,
    val startTimeMs: Int,
    val endTimeMs: Int,
    val startOffset: Long,
    val endOffset: Long,
    val subFrames: Array<Id3Frame?>,
) : Id3Frame("CHAP")

/** A chapter table of contents (CTOC): its element id, flags, child element ids and sub-frames. */
@Serializable
class ChapterTocFrame(
    val elementId: String,
    val isRoot: Boolean,
    val isOrdered: Boolean,
    val children: Array<String>,
    val subFrames: Array<Id3Frame?>,
) : Id3Frame("CTOC")

/** A comment (COMM). */
@Serializable
class CommentFrame(val language: String, val description: String, val text: String) : Id3Frame("COMM")

/** A general encapsulated object (GEOB). */
@Serializable
class GeobFrame(val mimeType: String, val filename: String, val description: String, val data: ByteArray) : Id3Frame("GEOB")

/** Private data (PRIV). */
@Serializable
class PrivFrame(val owner: String, val privateData: ByteArray) : Id3Frame("PRIV")

/** A text information frame (T...). */
class TextInformationFrame(id: String, val description: String?, val value: String) : Id3Frame(id)

/** A URL link frame (W...). */
class UrlLinkFrame(id: String, val description: String?, val url: String) : Id3Frame(id)
