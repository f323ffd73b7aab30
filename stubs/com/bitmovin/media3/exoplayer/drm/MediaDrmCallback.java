// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Executes the licence requests of a DRM session manager's sessions (on their loader threads).
package com.bitmovin.media3.exoplayer.drm;

import java.util.UUID;

public interface MediaDrmCallback {
    /** The provisioning server's answer to the request. */
    default byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) {
        throw new UnsupportedOperationException();
    }

    /** The licence server's answer to the key request. */
    default byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
        throw new UnsupportedOperationException();
    }
}
