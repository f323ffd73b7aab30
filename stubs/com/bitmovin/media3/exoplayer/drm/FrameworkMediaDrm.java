// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The platform's media DRM (android.media.MediaDrm) for a DRM scheme. A scheme that the platform does
// not support (Robolectric's supports none) opens on the stand-in of the device's DRM, DeviceMediaDrm;
// one that the platform fails to open is reported as unsupported.
package com.bitmovin.media3.exoplayer.drm;

import android.media.MediaDrm;
import android.media.MediaDrmException;

import com.bitmovin.media3.common.DrmInitData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm {
    /** Opens the platform's media DRM, or a dummy one where the scheme cannot be opened. */
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = uuid -> {
        try {
            return newInstance(uuid);
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    };

    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    /** The platform's media DRM, or the device stand-in for a scheme that it does not support (hence not media3's return type). */
    public static ExoMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        try {
            if (!MediaDrm.isCryptoSchemeSupported(uuid)) return new DeviceMediaDrm(uuid);
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (android.media.UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        } catch (LinkageError e) {
            // A host without the platform's DRM (Robolectric) cannot open it.
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, new Exception(e));
        }
    }

    @Override
    public byte[] openSession() throws MediaDrmException {
        return mediaDrm.openSession();
    }

    @Override
    public void closeSession(byte[] sessionId) {
        mediaDrm.closeSession(sessionId);
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, List<DrmInitData.SchemeData> schemeDatas, int keyType, HashMap<String, String> optionalParameters) throws MediaDrmException {
        DrmInitData.SchemeData schemeData = schemeDatas == null ? null : schemeDatas.get(0);
        MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, schemeData == null ? null : schemeData.data, schemeData == null ? null : schemeData.mimeType, keyType, optionalParameters);
        return new KeyRequest(request.getData(), request.getDefaultUrl());
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws MediaDrmException {
        return mediaDrm.provideKeyResponse(scope, response);
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        mediaDrm.restoreKeys(sessionId, keySetId);
    }

    @Override
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return mediaDrm.queryKeyStatus(sessionId);
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
        mediaDrm.setPropertyString(propertyName, value);
    }

    @Override
    public void release() {
        mediaDrm.release();
    }
}
