// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// Settings for showing the loaded ads. The stand-in keeps the load timeout (ms) but does not
// enforce it; the caller's ad player decides when a stalled ad is given up.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRenderingSettings {
    private int loadVideoTimeout = 8000;

    AdsRenderingSettings() {
    }

    public int getLoadVideoTimeout() {
        return loadVideoTimeout;
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
        this.loadVideoTimeout = loadVideoTimeout;
    }
}
