package com.bitmovin.player.core.util;

import android.util.Pair;

import com.bitmovin.media3.common.k_2;
import com.bitmovin.media3.common.s_2;
import com.bitmovin.media3.common.x_2;
import com.bitmovin.media3.datasource.l_2;
import com.bitmovin.media3.exoplayer.drm.e0_2;
import com.bitmovin.media3.exoplayer.drm.f0_2;
import com.bitmovin.media3.exoplayer.drm.o0_2;
import com.bitmovin.media3.exoplayer.drm.t_2;
import com.bitmovin.player.api.deficiency.SourceWarningCode;
import com.bitmovin.player.api.drm.DrmConfig;
import com.bitmovin.player.api.drm.PrepareLicenseCallback;
import com.bitmovin.player.api.drm.PrepareMessageCallback;
import com.bitmovin.player.api.drm.WidevineConfig;
import com.bitmovin.player.api.network.HttpRequestType;
import com.bitmovin.player.api.network.NetworkConfig;
import com.bitmovin.player.core.datasource.CallbackDataSourceFactory;
import com.bitmovin.player.core.datasource.MetricsDataSource;
import com.bitmovin.player.core.datasource.NetworkDataSourceFactory;
import com.bitmovin.player.core.drm3.HttpDrmCallback;
import com.bitmovin.player.core.messages.WarningCallback;

import java.util.Map;

public final class DrmLicenseUtil {
    private static final wi.b_2 LOGGER = wi.c_2.i(DrmLicenseUtil.class);
    public static String releaseFailedMessage = "Releasing the DRM license failed. Please check if the DRM server is properly configured to support releasing acquired licenses";

    private DrmLicenseUtil() {
    }

    /**
     * Builds a fresh o0_2 on every call; nothing is kept between lookups.
     */
    public static Pair<Long, Long> getLicenseDurations(byte[] drmSessionId, String userAgent, String licenseUrl) {
        return o0_2.p(userAgent, new l_2.b_2().c(licenseUrl), new t_2.a_2()).j(drmSessionId);
    }

    /**
     * Returns the first entry accepted by d(k_2.d), or null when none matches or k is 0.
     */
    private static s_2.b_2 findWidevineSchemeData(s_2 drmInitData) {
        for (int i = 0; i < drmInitData.k; i++) {
            s_2.b_2 schemeData = drmInitData.e(i);
            if (schemeData.d(k_2.d)) {
                return schemeData;
            }
        }
        return null;
    }

    /**
     * closeListener and networkConfig may be null; createDrmSessionManager passes null for both.
     * The request type is always DrmLicenseWidevine, whatever the DrmConfig subtype.
     */
    public static f0_2 createLicenseCallback(DrmConfig drmConfig, String userAgent, MetricsDataSource.CloseListener closeListener, NetworkConfig networkConfig, WarningCallback warningCallback) {
        HttpRequestType httpRequestType = HttpRequestType.DrmLicenseWidevine;
        CallbackDataSourceFactory callbackDataSourceFactory = new CallbackDataSourceFactory(httpRequestType, new l_2.b_2().c(userAgent), closeListener);
        NetworkDataSourceFactory networkDataSourceFactory = new NetworkDataSourceFactory(httpRequestType, callbackDataSourceFactory, networkConfig, warningCallback);
        HttpDrmCallback drmCallback = new HttpDrmCallback(drmConfig.getLicenseUrl(), networkDataSourceFactory);
        if (drmConfig.getHttpHeaders() != null) {
            for (Map.Entry<String, String> entry : drmConfig.getHttpHeaders().entrySet()) {
                // A header with a null key or value is skipped on its own with a warning and a log
                // entry; the remaining headers are still applied.
                if (entry.getKey() != null && entry.getValue() != null) {
                    drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
                } else {
                    warningCallback.onWarning(SourceWarningCode.General, "One DRM http header is null and will be skipped.");
                    LOGGER.d("One DRM http header is null and will be skipped.");
                }
            }
        }
        if (drmConfig instanceof WidevineConfig) {
            WidevineConfig widevineConfig = (WidevineConfig) drmConfig;
            final PrepareLicenseCallback prepareLicenseCallback = widevineConfig.getPrepareLicenseCallback();
            final PrepareMessageCallback prepareMessageCallback = widevineConfig.getPrepareMessageCallback();
            // A preparer is installed only when at least one callback is set; the unset one passes
            // its bytes through unchanged.
            if (prepareLicenseCallback != null || prepareMessageCallback != null) {
                drmCallback.setRequestPreparer(new HttpDrmCallback.RequestPreparer() {
                    @Override
                    public byte[] prepareMessage(byte[] message) {
                        PrepareMessageCallback messageCallback = prepareMessageCallback;
                        return messageCallback != null ? messageCallback.prepareMessage(message) : message;
                    }

                    @Override
                    public byte[] prepareLicense(byte[] license) {
                        PrepareLicenseCallback licenseCallback = prepareLicenseCallback;
                        return licenseCallback != null ? licenseCallback.prepareLicense(license) : license;
                    }
                });
            }
        }
        return drmCallback;
    }

    /**
     * Each call builds a new manager and license callback, so restore, release and key-request
     * calls share no state.
     */
    private static o0_2 createDrmSessionManager(DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        return new o0_2(new com.bitmovin.media3.exoplayer.drm.h_2.b_2().f(drmConfig.getUuid(), e0_2.d).a(createLicenseCallback(drmConfig, userAgent, null, null, warningCallback)), new t_2.a_2());
    }

    public static void restoreKeys(byte[] keySetId, DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        createDrmSessionManager(drmConfig, userAgent, warningCallback).s(keySetId);
    }

    public static byte[] getKeyRequestData(x_2 trackFormat, DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        s_2 drmInitData;
        // Returns null without building a manager when the format or its init data is null, or no
        // entry matches k_2.d.
        if (trackFormat == null || (drmInitData = trackFormat.v) == null || findWidevineSchemeData(drmInitData) == null) {
            return null;
        }
        return createDrmSessionManager(drmConfig, userAgent, warningCallback).i(trackFormat);
    }

    public static void releaseKeys(byte[] keySetId, DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        createDrmSessionManager(drmConfig, userAgent, warningCallback).u(keySetId);
    }
}
