/*
 * Persists one int in a file through AtomicFile and treats zero as the absent value: writing zero
 * deletes the file, and reading a missing or unreadable file yields zero.
 */
package com.bitmovin.player.core.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.bitmovin.media3.common.util.AtomicFile;
import com.bitmovin.media3.common.util.Util;

public class IntegerFileStore extends FileStore {
    public IntegerFileStore(File file) {
        this.file = file;
        this.store = new AtomicFile(file);
    }

    public void writeValue(int value) throws IOException {
        if (value == 0) {
            clear();
            return;
        }

        DataOutputStream output = null;
        try {
            // endWrite commits the new content. If writeInt throws, endWrite is skipped and the
            // finally block closes the stream instead.
            output = new DataOutputStream(store.startWrite());
            output.writeInt(value);
            store.endWrite(output);
            // endWrite already closed the stream
            output = null;
        } finally {
            Util.closeQuietly(output);
        }
    }

    public int readValue() {
        if (!file.exists()) {
            return 0;
        }

        InputStream input = null;
        try {
            input = store.openRead();
            DataInputStream inputStream = new DataInputStream(input);
            return inputStream.readInt();
        } catch (IOException e) {
            // Read failures, including a file shorter than four bytes, are printed and fall
            // through to returning zero.
            e.printStackTrace();
        } finally {
            Util.closeQuietly(input);
        }
        return 0;
    }

}
