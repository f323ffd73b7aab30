/*
 * Serializes one track state as a record: a format version, the entry's own version, then a stream
 * key written by its serializer. read skips an extra boolean only for format version 0 and passes
 * the key to the first matching parser it is given. write always emits format version 1.
 */
package com.bitmovin.player.core.storage;

import com.bitmovin.media3.exoplayer.offline.DownloadException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TrackStateEntry {
    private SerializableStreamKey serializer;
    private int version;

    public TrackStateEntry(SerializableStreamKey serializer, int version) {
        this.serializer = serializer;
        this.version = version;
    }

    /**
     * Reads a key version, then a serializer name. The first parser with that name and a version
     * at least the key version parses the rest. No match throws DownloadException.
     */
    public static final SerializableStreamKey deserialize(DataInputStream input, SerializableStreamKey.StreamKeyParser... supportedParsers) throws IOException {
        int keyVersion = input.readInt();
        String serializerName = input.readUTF();
        for (SerializableStreamKey.StreamKeyParser parser : supportedParsers) {
            // A key stored at version 2 matches a parser of the same name at version 2 or 3 but
            // not 1, so an older parser never reads a newer key.
            if (serializerName.equals(parser.name) && parser.version >= keyVersion) {
                return parser.parse(input, keyVersion);
            }
        }

        throw new DownloadException("No deserializer found for:" + serializerName + ", " + keyVersion);
    }

    public static TrackStateEntry read(InputStream input, SerializableStreamKey.StreamKeyParser... supportedParsers) throws IOException {
        DataInputStream inputStream = new DataInputStream(input);
        // The first int is the format version that write emits. The second is the entry version,
        // which is handed back through getVersion.
        int inputVersion = inputStream.readInt();
        int streamKeyVersion = inputStream.readInt();
        if (inputVersion == 0) {
            // Version 0 entries carry an extra boolean, which is skipped
            inputStream.readBoolean();
        }

        SerializableStreamKey serializer = deserialize(inputStream, supportedParsers);
        return new TrackStateEntry(serializer, streamKeyVersion);
    }

    public static void write(TrackStateEntry entry, OutputStream output) throws IOException {
        DataOutputStream outputStream = new DataOutputStream(output);
        // Format version 1 means no boolean follows, which matches the branch in read.
        outputStream.writeInt(1);
        outputStream.writeInt(entry.version);
        entry.serializer.writeTo(outputStream);
        // flush forwards to the caller's stream without closing it, so further entries can follow
        // on the same stream.
        outputStream.flush();
    }

    public SerializableStreamKey getSerializer() {
        return serializer;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
