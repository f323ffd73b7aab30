// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see CastContext.
package com.google.android.gms.cast.framework;

/** Whether a receiver is there to cast to and whether a session is connected to it. */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {}
}
