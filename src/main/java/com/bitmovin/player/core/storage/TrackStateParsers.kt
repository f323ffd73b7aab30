package com.bitmovin.player.core.storage

import com.bitmovin.media3.common.StreamKey
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/** The whole file of a progressive source: its one stream, as the progressive option entry names it. */
class ProgressiveStreamKey : StreamKey(0, 0, 0), SerializableStreamKey<StreamKey> {
    override fun writeTo(out: DataOutputStream) {
        out.writeInt(0)
        out.writeUTF(ProgressiveStreamKeyParser.name)
    }
}

object ProgressiveStreamKeyParser : SerializableStreamKey.StreamKeyParser("progressive", 0) {
    override fun parse(input: DataInputStream, version: Int): SerializableStreamKey<*> = ProgressiveStreamKey()
}

/** The source's thumbnail track: no stream of the manifest; its entry's version holds its download state. */
class ThumbnailTrackKey : SerializableStreamKey<Unit> {
    override fun writeTo(out: DataOutputStream) {
        out.writeInt(0)
        out.writeUTF(ThumbnailTrackParser.name)
    }
}

/** Reads the entries that are no stream key: the thumbnail track. */
object ThumbnailTrackParser : SerializableStreamKey.StreamKeyParser("thumbnail", 0) {
    override fun parse(input: DataInputStream, version: Int): SerializableStreamKey<*> = ThumbnailTrackKey()
}

object TrackStateFileProvider {
    @JvmStatic
    fun provide(file: File): TrackStateFile = TrackStateFile(file)
}
