/*
 * HLS stream key with an extra variant index that can be written to and read back from a binary
 * stream. writeTo emits a version number, the "hls" tag and three ints. The registered parser
 * receives the stream after those two header values, along with the stored version, and reads the
 * indices in the same order.
 */
package com.bitmovin.player.core.streamkey;

import com.bitmovin.media3.common.StreamKey;
import com.bitmovin.player.core.storage.SerializableStreamKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HlsStreamKey extends StreamKey implements SerializableStreamKey<StreamKey> {
    public static SerializableStreamKey.StreamKeyParser parser = new SerializableStreamKey.StreamKeyParser("hls", 1) {
      @Override
      public SerializableStreamKey parse(DataInputStream in, int version) throws IOException {
            int groupIndex = in.readInt();
            int streamIndex = in.readInt();
            // Version 0 data has no variant field, so -1 is used in its place. Version 0 reads two
            // ints and version 1 reads three.
            int variantIndex = (version > 0) ? in.readInt() : -1;
            return new HlsStreamKey(groupIndex, streamIndex, variantIndex);
        }
    };

    private final int variantIndex;

    public HlsStreamKey(int groupIndex, int streamIndex, int variantIndex) {
        super(groupIndex, streamIndex);
        this.variantIndex = variantIndex;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // The field order must match parse: version, tag, group, stream, variant.
        out.writeInt(1); // version
        out.writeUTF("hls");
        out.writeInt(groupIndex);
        out.writeInt(streamIndex);
        out.writeInt(variantIndex);
    }
}
