package com.bitmovin.player.core.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import util.AtomicFile;
import util.StreamUtils;

public class IntegerFileStore extends FileStore {
    public IntegerFileStore(File file) {
        this.file = file;
        this.store = new AtomicFile(file);
    }

    public void writeValue(int value) throws IOException {
        // Zero is never written; the file is removed instead, and readValue returns 0 for a
        // missing file.
        if (value == 0) {
            clear();
            return;
        }

        DataOutputStream output = null;
        try {
            output = new DataOutputStream(store.startWrite());
            output.writeInt(value);
            store.finishWrite(output);
            // finishWrite already closed the stream
            output = null;
        } finally {
            StreamUtils.closeQuietly(output);
        }
    }

    /**
     * Returns 0 when the file is absent or unreadable. A file shorter than four bytes fails
     * readInt with an IOException and also ends here.
     */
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
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(input);
        }
        return 0;
    }

}
