// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The DRM data that a protected format carries: its scheme datas, one per DRM scheme.
package com.bitmovin.media3.common;

import java.util.UUID;

public final class DrmInitData {
    private final SchemeData[] schemeDatas;
    public final int schemeDataCount;

    public DrmInitData(SchemeData... schemeDatas) {
        this.schemeDatas = schemeDatas;
        this.schemeDataCount = schemeDatas.length;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    /** The init data of one DRM scheme, e.g. a PSSH box; null where it is not known yet. */
    public static final class SchemeData {
        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        /** The licence server url that the manifest names, or null. */
        public String licenseServerUrl;

        public SchemeData(UUID uuid, String licenseServerUrl, String mimeType, byte[] data) {
            this(uuid, mimeType, data);
            this.licenseServerUrl = licenseServerUrl;
        }

        /** Equal where the scheme, mime type and data are (media3's). */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SchemeData)) {
                return false;
            }
            SchemeData other = (SchemeData) obj;
            return java.util.Objects.equals(uuid, other.uuid) && java.util.Objects.equals(mimeType, other.mimeType)
                && java.util.Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * java.util.Objects.hashCode(uuid) + java.util.Objects.hashCode(mimeType)) + java.util.Arrays.hashCode(data);
        }

        /** Whether the data is for the scheme, or for all schemes (C.UUID_NIL). */
        public boolean matches(UUID schemeUuid) {
            return C.UUID_NIL.equals(uuid) || schemeUuid.equals(uuid);
        }
    }
}
