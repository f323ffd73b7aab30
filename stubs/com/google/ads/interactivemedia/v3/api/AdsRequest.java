// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// One request for an ad tag. The user request context comes back on the loaded event.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public final class AdsRequest {
    private String adTagUrl;
    private Object userRequestContext;
    // Kept for the real SDK's ad schedules (VMAP); the stand-in's single ads do not use it.
    private ContentProgressProvider contentProgressProvider;

    AdsRequest() {
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public Object getUserRequestContext() {
        return userRequestContext;
    }

    public void setUserRequestContext(Object userRequestContext) {
        this.userRequestContext = userRequestContext;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        this.contentProgressProvider = contentProgressProvider;
    }
}
