// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// The caller's own ad player. The SDK (here AdsManager) drives it and listens to it through
// VideoAdPlayerCallback; every call names the ad it is about.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

public interface VideoAdPlayer {
    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    /** Loads the ad's media; adPodInfo may be null. */
    void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);

    void playAd(AdMediaInfo adMediaInfo);

    void pauseAd(AdMediaInfo adMediaInfo);

    void stopAd(AdMediaInfo adMediaInfo);

    /** Position and duration of the ad that plays, or VideoProgressUpdate.VIDEO_TIME_NOT_READY. */
    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay(AdMediaInfo adMediaInfo);

        void onBuffering(AdMediaInfo adMediaInfo);

        void onEnded(AdMediaInfo adMediaInfo);

        void onError(AdMediaInfo adMediaInfo);
    }
}
