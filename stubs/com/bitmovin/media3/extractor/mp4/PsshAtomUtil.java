// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Builds and reads PSSH boxes; hands on to androidx.media3's PsshAtomUtil.
package com.bitmovin.media3.extractor.mp4;

import java.util.UUID;

public final class PsshAtomUtil {
    private PsshAtomUtil() {
    }

    public static byte[] buildPsshAtom(UUID systemId, byte[] data) {
        return androidx.media3.extractor.mp4.PsshAtomUtil.buildPsshAtom(systemId, data);
    }

    public static byte[] buildPsshAtom(UUID systemId, UUID[] keyIds, byte[] data) {
        return androidx.media3.extractor.mp4.PsshAtomUtil.buildPsshAtom(systemId, keyIds, data);
    }

    /** The scheme of a PSSH box, null where the data is no PSSH box. */
    public static UUID parseUuid(byte[] atom) {
        return androidx.media3.extractor.mp4.PsshAtomUtil.parseUuid(atom);
    }
}
