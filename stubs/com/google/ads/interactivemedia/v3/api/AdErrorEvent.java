// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// A failed ad request, given to the AdsLoader's AdErrorListeners.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {
    private final AdError error;
    private final Object userRequestContext;

    AdErrorEvent(AdError error, Object userRequestContext) {
        this.error = error;
        this.userRequestContext = userRequestContext;
    }

    public AdError getError() {
        return error;
    }

    public Object getUserRequestContext() {
        return userRequestContext;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
