/*
 * Stores TrackStateEntry records in one file through AtomicFile, written as a file version int, an
 * entry count, then each entry in order. write with no entries deletes the file, so read on a
 * missing file returns an empty array. read rejects any file version above zero. The parsers
 * passed to read decide how each entry's stream key is rebuilt.
 */
package com.bitmovin.player.core.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;
import com.bitmovin.media3.common.util.AtomicFile;
import com.bitmovin.media3.common.util.Util;

public class TrackStateFile {
    private final File file;
    private final AtomicFile store;

    public TrackStateFile(File file) {
        this.file = file;
        store = new AtomicFile(file);
    }

    public File getFile() {
        // Returns a new File for the same absolute path, so callers never hold the stored
        // instance.
        return new File(file.getAbsolutePath());
    }

    public void write(TrackStateEntry... entries) throws IOException {
        if (entries.length == 0) {
            store.delete();
            return;
        }

        DataOutputStream output = null;
        try {
            output = new DataOutputStream(store.startWrite());
            // Write the file format version number.
            output.writeInt(0);
            // read sizes its result array from this count.
            output.writeInt(entries.length);

            for (TrackStateEntry entry : entries) {
                TrackStateEntry.write(entry, output);
            }

            store.endWrite(output);
            // endWrite already closed the stream
            output = null;
        } finally {
            Util.closeQuietly(output);
        }
    }

    @SneakyThrows
    public TrackStateEntry[] read(SerializableStreamKey.StreamKeyParser... supportedParsers) {
        if (!file.exists()) {
            return new TrackStateEntry[0];
        }

        InputStream input = null;
        try {
            input = store.openRead();
            DataInputStream inputStream = new DataInputStream(input);
            int version = inputStream.readInt();
            if (version > 0) {
                throw new IOException("Unsupported track state file version: " + version);
            }
            int entryCount = inputStream.readInt();
            TrackStateEntry[] entries = new TrackStateEntry[entryCount];
            for (int i = 0; i < entryCount; i++) {
                entries[i] = TrackStateEntry.read(inputStream, supportedParsers);
            }
            return entries;
        } finally {
            Util.closeQuietly(input);
        }
    }
}
