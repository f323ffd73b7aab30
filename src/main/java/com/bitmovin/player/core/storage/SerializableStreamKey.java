package com.bitmovin.player.core.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A track of an offline content as it is stored in its track state file: it writes its own
 * version and name first, and the parser of that name reads it back.
 */
public interface SerializableStreamKey<T> {
    void writeTo(DataOutputStream out) throws IOException;

    /** Reads the entries written under {@link #name} up to {@link #version}. */
    abstract class StreamKeyParser {
        public final String name;
        public final int version;

        public StreamKeyParser(String name, int version) {
            this.name = name;
            this.version = version;
        }

        public abstract SerializableStreamKey parse(DataInputStream in, int version) throws IOException;
    }
}
