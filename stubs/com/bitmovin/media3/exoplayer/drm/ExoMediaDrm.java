// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The media DRM that a DRM session manager opens for a DRM scheme, and the requests it makes.
package com.bitmovin.media3.exoplayer.drm;

import android.media.MediaDrmException;
import androidx.annotation.Nullable;
import com.bitmovin.media3.common.DrmInitData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface ExoMediaDrm {
    /** Key request types, as the platform's MediaDrm's. */
    int KEY_TYPE_STREAMING = 1;
    int KEY_TYPE_OFFLINE = 2;
    int KEY_TYPE_RELEASE = 3;

    /** Opens the media DRM of a DRM scheme. */
    interface Provider {
        ExoMediaDrm acquireExoMediaDrm(UUID uuid);
    }

    /** A licence request: the message for the licence server and the url it names, if any. */
    final class KeyRequest {
        private final byte[] data;
        private final String licenseServerUrl;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }
    }

    /** A provisioning request: its message and the provisioning server's url. */
    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    byte[] openSession() throws MediaDrmException;

    void closeSession(byte[] sessionId);

    /** The request for the keys of the scheme datas (scope: a session id), or for the release of a key set (scope: its id). */
    KeyRequest getKeyRequest(byte[] scope, @Nullable List<DrmInitData.SchemeData> schemeDatas, int keyType, @Nullable HashMap<String, String> optionalParameters) throws MediaDrmException;

    /** Takes the licence server's answer; gives the key set id of an offline licence. */
    @Nullable
    byte[] provideKeyResponse(byte[] scope, byte[] response) throws MediaDrmException;

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    Map<String, String> queryKeyStatus(byte[] sessionId);

    void setPropertyString(String propertyName, String value);

    void release();
}
