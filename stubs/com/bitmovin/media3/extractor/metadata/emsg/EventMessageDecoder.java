// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Decodes an emsg box: hands the bytes on to androidx.media3's EventMessageDecoder and gives the
// message under the engine's name.
package com.bitmovin.media3.extractor.metadata.emsg;

import androidx.media3.common.util.ParsableByteArray;

import com.bitmovin.media3.common.Metadata;
import com.bitmovin.media3.extractor.metadata.MetadataDecoder;
import com.bitmovin.media3.extractor.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;

public final class EventMessageDecoder implements MetadataDecoder {
    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer data = inputBuffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        androidx.media3.extractor.metadata.emsg.EventMessage m =
            new androidx.media3.extractor.metadata.emsg.EventMessageDecoder().decode(new ParsableByteArray(bytes));
        return new Metadata(new EventMessage(m.schemeIdUri, m.value, m.durationMs, m.id, m.messageData));
    }
}
