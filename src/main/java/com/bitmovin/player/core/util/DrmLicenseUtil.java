/*
 * Helpers for DRM licenses built on Media3's OfflineLicenseHelper: they read remaining license
 * durations, build the HTTP license callback, and restore, download or release offline licenses.
 * createLicenseCallback is the shared path. It chains a user-agent HTTP source through a
 * callback-reporting factory and a network-config factory into an HttpDrmCallback, then adds the
 * config's headers and optional prepare hooks. createDrmSessionManager wraps that callback in a
 * DefaultDrmSessionManager for the config's UUID. Apart from the logger and a message string,
 * nothing is shared between calls.
 */
package com.bitmovin.player.core.util;

import android.util.Pair;

import com.bitmovin.media3.common.C;
import com.bitmovin.media3.common.DrmInitData;
import com.bitmovin.media3.common.Format;
import com.bitmovin.media3.datasource.DefaultHttpDataSource;
import com.bitmovin.media3.exoplayer.drm.DefaultDrmSessionManager;
import com.bitmovin.media3.exoplayer.drm.DrmSessionEventListener;
import com.bitmovin.media3.exoplayer.drm.FrameworkMediaDrm;
import com.bitmovin.media3.exoplayer.drm.MediaDrmCallback;
import com.bitmovin.media3.exoplayer.drm.OfflineLicenseHelper;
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
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(DrmLicenseUtil.class);
    public static String releaseFailedMessage = "Releasing the DRM license failed. Please check if the DRM server is properly configured to support releasing acquired licenses";

    private DrmLicenseUtil() {
    }

    /**
     * Builds a fresh OfflineLicenseHelper on every call; nothing is kept between lookups.
     */
    public static Pair<Long, Long> getLicenseDurations(byte[] drmSessionId, String licenseUrl, String userAgent) {
        // Unlike the other methods, this uses a plain DefaultHttpDataSource with only the user
        // agent, so config headers, prepare hooks and network config are not applied. The session
        // id is passed as the key set id to query.
        return OfflineLicenseHelper.newWidevineInstance(licenseUrl, new DefaultHttpDataSource.Factory().setUserAgent(userAgent), new DrmSessionEventListener.EventDispatcher()).getLicenseDurationRemainingSec(drmSessionId);
    }

    /**
     * Returns the first entry for Widevine, or null when none matches or there is none.
     */
    private static DrmInitData.SchemeData findWidevineSchemeData(DrmInitData drmInitData) {
        for (int i = 0; i < drmInitData.schemeDataCount; i++) {
            DrmInitData.SchemeData schemeData = drmInitData.get(i);
            if (schemeData.matches(C.WIDEVINE_UUID)) {
                return schemeData;
            }
        }
        return null;
    }

    public static MediaDrmCallback createLicenseCallback(DrmConfig drmConfig, String userAgent, MetricsDataSource.CloseListener closeListener, NetworkConfig networkConfig, WarningCallback warningCallback) {
        // The request type does not depend on the config, so all traffic from this callback is
        // reported as DrmLicenseWidevine.
        HttpRequestType httpRequestType = HttpRequestType.DrmLicenseWidevine;
        CallbackDataSourceFactory callbackDataSourceFactory = new CallbackDataSourceFactory(httpRequestType, new DefaultHttpDataSource.Factory().setUserAgent(userAgent), closeListener);
        // The NetworkDataSourceFactory wraps the callback factory, which wraps the plain HTTP
        // factory; createDrmSessionManager passes null for both closeListener and networkConfig.
        NetworkDataSourceFactory networkDataSourceFactory = new NetworkDataSourceFactory(httpRequestType, callbackDataSourceFactory, networkConfig, warningCallback);
        HttpDrmCallback drmCallback = new HttpDrmCallback(drmConfig.getLicenseUrl(), networkDataSourceFactory);
        if (drmConfig.getHttpHeaders() != null) {
            for (Map.Entry<String, String> entry : drmConfig.getHttpHeaders().entrySet()) {
                // An entry with a null key or value is skipped on its own, with one warning and
                // one debug log per such entry, while the other headers are still set;
                // warningCallback is used only on this path.
                if (entry.getKey() != null && entry.getValue() != null) {
                    drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
                } else {
                    warningCallback.onWarning(SourceWarningCode.General, "One DRM http header is null and will be skipped.");
                    LOGGER.debug("One DRM http header is null and will be skipped.");
                }
            }
        }
        if (drmConfig instanceof WidevineConfig) {
            WidevineConfig widevineConfig = (WidevineConfig) drmConfig;
            final PrepareLicenseCallback prepareLicenseCallback = widevineConfig.getPrepareLicenseCallback();
            final PrepareMessageCallback prepareMessageCallback = widevineConfig.getPrepareMessageCallback();
            // A preparer is set only for a WidevineConfig with at least one hook, and the missing
            // hook passes bytes through. For example, with only a message hook set, prepareLicense
            // returns the license unchanged.
            if (prepareLicenseCallback != null || prepareMessageCallback != null) {
                // The hooks were read once into final locals, so hooks set on the config after
                // this call are not seen by this callback.
                drmCallback.setRequestPreparer(new HttpDrmCallback.RequestPreparer() {
                    @Override
                    public byte[] prepareMessage(byte[] message) {
                        return prepareMessageCallback != null ? prepareMessageCallback.prepareMessage(message) : message;
                    }

                    @Override
                    public byte[] prepareLicense(byte[] license) {
                        return prepareLicenseCallback != null ? prepareLicenseCallback.prepareLicense(license) : license;
                    }
                });
            }
        }
        return drmCallback;
    }

    /**
     * Each call builds a new helper and license callback, so restore, release and key-request
     * calls share no state.
     */
    private static OfflineLicenseHelper createDrmSessionManager(DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        // The FrameworkMediaDrm default provider supplies the platform MediaDrm for the config's
        // UUID, and the license callback gets no close listener or network config.
        return new OfflineLicenseHelper(new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(drmConfig.getUuid(), FrameworkMediaDrm.DEFAULT_PROVIDER).build(createLicenseCallback(drmConfig, userAgent, null, null, warningCallback)), new DrmSessionEventListener.EventDispatcher());
    }

    public static void restoreKeys(byte[] keySetId, DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        createDrmSessionManager(drmConfig, userAgent, warningCallback).restoreLicense(keySetId);
    }

    public static byte[] getKeyRequestData(Format trackFormat, DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        DrmInitData drmInitData;
        // Returns null without building a manager when the format or its init data is null, or no
        // entry is for Widevine.
        if (trackFormat == null || (drmInitData = trackFormat.drmInitData) == null || findWidevineSchemeData(drmInitData) == null) {
            return null;
        }
        // The whole format is handed to downloadLicense, and its byte-array result is returned as
        // is.
        return createDrmSessionManager(drmConfig, userAgent, warningCallback).downloadLicense(trackFormat);
    }

    public static void releaseKeys(byte[] keySetId, DrmConfig drmConfig, String userAgent, WarningCallback warningCallback) {
        // This helper is not the one that downloaded the keys; only the key set id links the two.
        createDrmSessionManager(drmConfig, userAgent, warningCallback).releaseLicense(keySetId);
    }
}
