package com.bitmovin.player.core.drm3;

import android.net.Uri;

import com.bitmovin.media3.datasource.DataSpec;
import com.bitmovin.media3.datasource.HttpDataSource;
import com.bitmovin.media3.exoplayer.drm.ExoMediaDrm;
import com.bitmovin.media3.exoplayer.drm.MediaDrmCallback;
import com.bitmovin.player.core.datasource.ResponseUtilsKt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Asks a licence server over http: the key request's message is posted to the licence url (the
 * request's own url where none is set) with the key request properties, through the given data
 * source factory. A request preparer may change the message before it is sent and the licence
 * before it is handed back.
 */
public final class HttpDrmCallback implements MediaDrmCallback {

    /** Changes the licence request's body and the licence server's answer. */
    public interface RequestPreparer {
        byte[] prepareMessage(byte[] message);

        byte[] prepareLicense(byte[] license);
    }

    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();
    private RequestPreparer requestPreparer;

    public HttpDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    public void setRequestPreparer(RequestPreparer requestPreparer) {
        this.requestPreparer = requestPreparer;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return executePost(url, null, new HashMap<>());
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
        String url = defaultLicenseUrl == null || defaultLicenseUrl.isEmpty() ? request.getLicenseServerUrl() : defaultLicenseUrl;
        Map<String, String> requestProperties = new HashMap<>();
        requestProperties.put("Content-Type", "application/octet-stream");
        synchronized (keyRequestProperties) {
            requestProperties.putAll(keyRequestProperties);
        }
        byte[] message = requestPreparer == null ? request.getData() : requestPreparer.prepareMessage(request.getData());
        byte[] license = executePost(url, message, requestProperties);
        return requestPreparer == null ? license : requestPreparer.prepareLicense(license);
    }

    private byte[] executePost(String url, byte[] body, Map<String, String> requestProperties) {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            dataSource.setRequestProperty(property.getKey(), property.getValue());
        }
        DataSpec dataSpec = new DataSpec(Uri.parse(url)).buildUpon()
                .setHttpMethod(DataSpec.HTTP_METHOD_POST)
                .setHttpBody(body)
                .build();
        try {
            dataSource.open(dataSpec);
            return ResponseUtilsKt.readAllBytes(dataSource);
        } finally {
            dataSource.close();
        }
    }
}
