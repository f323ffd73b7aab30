// Stand-in for the device's DRM: the platform's media DRM (android.media.MediaDrm), which the host here
// (Robolectric) does not provide; FrameworkMediaDrm opens it in the platform's place. It opens sessions and
// makes key requests whose data is the scheme's init data (e.g. the PSSH box) with the manifest's licence
// url as default (a release request: the key set id; a renewal of restored keys: their key set id). It takes the licence server's answer as a session's
// keys (an empty answer or none is refused) and gives it as the key set id, so any key set id it gave can be
// restored and released. It makes no keys of its own, decrypts nothing and reports no key status. For
// ClearKey, as the platform's ClearKey plugin, the request is the JSON of the PSSH box's key ids
// ({"kids":[base64url ids],"type":"temporary" or "persistent-license"}).
package com.bitmovin.media3.exoplayer.drm;

import android.media.DeniedByServerException;
import android.util.Base64;
import androidx.media3.extractor.mp4.PsshAtomUtil;
import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceMediaDrm implements ExoMediaDrm {
    private final UUID uuid;
    private final Map<ByteBuffer, byte[]> restoredKeySetIds = new ConcurrentHashMap<>();
    private int sessionCount;

    public DeviceMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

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
        byte[] data = C.CLEARKEY_UUID.equals(uuid) ? clearKeyRequest(schemeData.data, keyType) : schemeData.data;
        return new KeyRequest(data, schemeData.licenseServerUrl == null ? "" : schemeData.licenseServerUrl);
    }

    private static byte[] clearKeyRequest(byte[] pssh, int keyType) {
        PsshAtomUtil.PsshAtom atom = PsshAtomUtil.parsePsshAtom(pssh);
        StringBuilder kids = new StringBuilder();
        for (UUID keyId : atom == null || atom.keyIds == null ? new UUID[0] : atom.keyIds) {
            byte[] id = ByteBuffer.allocate(16).putLong(keyId.getMostSignificantBits()).putLong(keyId.getLeastSignificantBits()).array();
            kids.append(kids.length() == 0 ? "\"" : ",\"").append(Base64.encodeToString(id, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)).append('"');
        }
        String type = keyType == KEY_TYPE_OFFLINE ? "persistent-license" : "temporary";
        return ("{\"kids\":[" + kids + "],\"type\":\"" + type + "\"}").getBytes(StandardCharsets.UTF_8);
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
