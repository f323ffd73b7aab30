// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// An event message (emsg box or DASH event): scheme, value, duration in ms (C.TIME_UNSET when
// unknown), id and payload.
package com.bitmovin.media3.extractor.metadata.emsg;

import com.bitmovin.media3.common.Metadata;

public final class EventMessage implements Metadata.Entry {
    public final String schemeIdUri;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] messageData;

    public EventMessage(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }
}
