// Stand-in for the device's DRM: the platform's media DRM (android.media.MediaDrm), which the host here
// (Robolectric) does not provide; FrameworkMediaDrm opens it in the platform's place. It opens sessions and
// makes key requests whose data is the scheme's init data (e.g. the PSSH box) with the manifest's licence
// url as default (a release request: the key set id; a renewal of restored keys: their key set id). It takes the licence server's answer as a session's
// keys (an empty answer or none is refused) and gives it as the key set id, so any key set id it gave can be
// restored and released. It makes no keys of its own, decrypts nothing and reports no key status.
package com.bitmovin.media3.exoplayer.drm;

import android.media.DeniedByServerException;
import com.bitmovin.media3.common.DrmInitData;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceMediaDrm implements ExoMediaDrm {
    private final Map<ByteBuffer, byte[]> restoredKeySetIds = new ConcurrentHashMap<>();
    private int sessionCount;

    @Override
    public synchronized byte[] openSession() {
        return ByteBuffer.allocate(4).putInt(++sessionCount).array();
    }

    @Override
    public void closeSession(byte[] sessionId) {
        restoredKeySetIds.remove(ByteBuffer.wrap(sessionId));
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, List<DrmInitData.SchemeData> schemeDatas, int keyType, HashMap<String, String> optionalParameters) {
        if (keyType == KEY_TYPE_RELEASE) return new KeyRequest(scope, "");
        if (schemeDatas == null) return new KeyRequest(restoredKeySetIds.get(ByteBuffer.wrap(scope)), "");
        DrmInitData.SchemeData schemeData = schemeDatas.get(0);
        return new KeyRequest(schemeData.data, schemeData.licenseServerUrl == null ? "" : schemeData.licenseServerUrl);
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        if (response == null || response.length == 0) throw new DeniedByServerException("no licence in the answer");
        return response;
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        restoredKeySetIds.put(ByteBuffer.wrap(sessionId), keySetId);
    }

    @Override
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return Collections.emptyMap();
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
    }

    @Override
    public void release() {
    }
}
