// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see
// framework/CastContext. The served CastDevice has no public constructor; the receiver device of
// the stand-in is made with its package constructor, whose third argument is the friendly name.
package com.google.android.gms.cast;

/** Makes the stand-in's receiver device. */
public final class CastDevices {
    private CastDevices() {}

    public static CastDevice named(String friendlyName) {
        return new CastDevice("stand-in-receiver", null, friendlyName, "Receiver", "1", -1, null, 0, -1,
                null, null, 0, null, null, null, false, null, null, null);
    }
}
