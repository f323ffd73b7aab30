// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The media DRM that a DRM session manager opens for a DRM scheme, and the requests it makes.
package com.bitmovin.media3.exoplayer.drm;

import java.util.UUID;

public interface ExoMediaDrm {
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

    void setPropertyString(String propertyName, String value);

    void release();
}
