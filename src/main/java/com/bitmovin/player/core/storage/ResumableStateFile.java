/*
 * Persists an OfflineState in a file through AtomicFile, stored as its enum name. readState
 * returns Resumable when no file exists and the stored state when the name parses. On an unknown
 * name it rewrites the file with Suspended and returns Suspended. IO failures are printed rather
 * than thrown from readState.
 */
package com.bitmovin.player.core.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.bitmovin.media3.common.util.AtomicFile;
import com.bitmovin.media3.common.util.Util;

public class ResumableStateFile extends FileStore {

    public ResumableStateFile(File file) {
        this.file = file;
        this.store = new AtomicFile(file);
    }

    public void writeState(OfflineState state) throws IOException {
        DataOutputStream output = null;
        try {
            // If anything fails before endWrite, the finally block closes the stream instead.
            output = new DataOutputStream(store.startWrite());
            output.writeUTF(state.name());
            store.endWrite(output);
            // endWrite already closed the stream
            output = null;
        } finally {
            Util.closeQuietly(output);
        }
    }

    public OfflineState readState() {
        OfflineState storedState = OfflineState.Resumable;
        if (!file.exists()) {
            return storedState;
        }

        InputStream input = null;
        try {
            input = store.openRead();
            DataInputStream inputStream = new DataInputStream(input);
            // valueOf throws IllegalArgumentException for a name that is not one of the enum's
            // constants, and the second catch handles it.
            return OfflineState.valueOf(inputStream.readUTF());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Persisting Suspended means the next read parses cleanly instead of reaching this
            // branch again.
            try {
                storedState = OfflineState.Suspended;
                writeState(storedState);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            Util.closeQuietly(input);
        }

        return storedState;
    }
}
