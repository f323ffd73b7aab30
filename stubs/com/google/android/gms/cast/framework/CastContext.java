// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): the framework's
// CastContext needs Play services' own module, which is not here. This one acts as one receiver
// device on this machine, named by the system property "player.castDevice" (none or empty: no
// device available). Only the members that the tree calls; the served data types (MediaInfo,
// MediaTrack, MediaLoadRequestData, MediaSeekOptions, CastDevice, Cast.MessageReceivedCallback)
// come from play-services-cast.
package com.google.android.gms.cast.framework;

import android.content.Context;

/** The app's entry to casting: its session manager and the cast state. */
public class CastContext {
    /** The system property that names the receiver device. */
    public static final String DEVICE_PROPERTY = "player.castDevice";

    private static CastContext instance;

    private final Context context;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context context) {
        this.context = context;
    }

    /** One context per application (a new application, as each test has, gets a new one). */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new CastContext(app);
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) return session.isConnected() ? CastState.CONNECTED : CastState.CONNECTING;
        return deviceName() == null ? CastState.NO_DEVICES_AVAILABLE : CastState.NOT_CONNECTED;
    }

    /** The receiver device's name (null: none available). */
    static String deviceName() {
        String name = System.getProperty(DEVICE_PROPERTY);
        return name == null || name.isEmpty() ? null : name;
    }
}
