// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// A file written whole or not at all; hands on to androidx.media3's AtomicFile.
package com.bitmovin.media3.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AtomicFile {
    private final androidx.media3.common.util.AtomicFile file;

    public AtomicFile(File baseName) {
        this.file = new androidx.media3.common.util.AtomicFile(baseName);
    }

    public void delete() {
        file.delete();
    }

    public OutputStream startWrite() throws IOException {
        return file.startWrite();
    }

    public void endWrite(OutputStream stream) throws IOException {
        file.endWrite(stream);
    }

    public InputStream openRead() throws IOException {
        return file.openRead();
    }
}
