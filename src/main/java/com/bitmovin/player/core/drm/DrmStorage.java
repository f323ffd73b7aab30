/*
 * Keeps one byte array in a file through media3's AtomicFile and reads it back. save writes it
 * Base64-encoded behind two int headers, load reverses that, and saving null deletes the file.
 * Checked exceptions from either path leave through sneakyThrow, so callers see no throws clause.
 * load tests the plain file for existence but reads through atomicFile, so both fields must refer
 * to the same file.
 */
package com.bitmovin.player.core.drm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// Stored format: version int (0), payload length int, Base64 encoded payload.
public class DrmStorage {

    /**
     * All reads and writes go through this wrapper, which replaces the stored data only when
     * endWrite is reached.
     */
    private final com.bitmovin.media3.common.util.AtomicFile atomicFile;

    /**
     * Used only for the existence check at the start of load.
     */
    private final File file;

    public DrmStorage(File file) {
        this.file = file;
        this.atomicFile = new com.bitmovin.media3.common.util.AtomicFile(file);
    }

    /**
     * Same as saving null: nothing is written, and only atomicFile.delete() runs.
     */
    public void clear() {
        save(null);
    }

    public void save(byte[] drmSessionId) {
        try {
            if (drmSessionId == null) {
                this.atomicFile.delete();
                return;
            }
            DataOutputStream dataOutputStream = null;
            try {
                dataOutputStream = new DataOutputStream(this.atomicFile.startWrite());
                dataOutputStream.writeInt(0);
                // Flag 0 is Base64.DEFAULT, so the output may contain line breaks. For example, a
                // 16-byte id becomes 24 Base64 characters before any break. The length written
                // next is therefore that of the encoded bytes, not of the raw id.
                byte[] encode = android.util.Base64.encode(drmSessionId, 0);
                // This length prefix lets load allocate a buffer of exactly the encoded size.
                dataOutputStream.writeInt(encode.length);
                dataOutputStream.write(encode);
                // Reached only after every write succeeds. Any failure before this hands the
                // stream to Util.closeQuietly and rethrows.
                this.atomicFile.endWrite(dataOutputStream);
            } catch (Throwable th) {
                com.bitmovin.media3.common.util.Util.closeQuietly(dataOutputStream);
                throw th;
            }
        } catch (Throwable thrown) {
            // The returned RuntimeException is never produced, because sneakyThrow always throws;
            // the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    public byte[] load() {
        try {
            if (!this.file.exists()) {
                return null;
            }
            InputStream inputStream = null;
            try {
                inputStream = this.atomicFile.openRead();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                int version = dataInputStream.readInt();
                // Any version above 0 is rejected, and save only ever writes 0.
                if (version > 0) {
                    throw new IOException("Unsupported drm file version: " + version);
                }
                int length = dataInputStream.readInt();
                byte[] encoded = new byte[length];
                // A single read may return fewer bytes than asked for, or -1 at end of stream. Any
                // such shortfall is reported as an invalid file rather than retried.
                if (length == dataInputStream.read(encoded)) {
                    return android.util.Base64.decode(encoded, 0);
                }
                throw new IOException("Invalid drm file");
            } finally {
                // Runs on both the return path and the throw path, so the stream is closed even
                // when the version or length check fails.
                com.bitmovin.media3.common.util.Util.closeQuietly(inputStream);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
