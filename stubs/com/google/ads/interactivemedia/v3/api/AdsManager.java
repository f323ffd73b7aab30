// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// One loaded ad, played by the caller's VideoAdPlayer. init loads it into that player and fires
// LOADED; start fires CONTENT_PAUSE_REQUESTED and plays it. The player's callbacks for this ad
// become events: onPlay -> STARTED; progress, polled every 200 ms on the main looper ->
// FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE; onEnded -> COMPLETED, CONTENT_RESUME_REQUESTED,
// ALL_ADS_COMPLETED; onError -> CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED. Events fire
// synchronously, in that order. discardAdBreak and destroy stop the ad; after them, and after the
// ad has ended or failed, the player's callbacks are ignored.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import java.util.ArrayList;
import java.util.List;

public final class AdsManager {
    private static final String TAG = "AdsManager";
    private static final long POLL_MS = 200L;
    private static final AdEventType[] QUARTILES =
            {AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE};

    private final VideoAdPlayer player;
    private final AdMediaInfo mediaInfo;
    /** The VAST answer's duration, used while the player does not know one; -1 if none. */
    private final long vastDurationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<>();
    private final VideoAdPlayer.VideoAdPlayerCallback callback = new PlayerCallback();
    private final Runnable poll = this::poll;
    private boolean initialized;
    private boolean started;
    private boolean playing;
    private boolean finished;
    private int quartilesFired;

    AdsManager(VideoAdPlayer player, AdMediaInfo mediaInfo, long vastDurationMs) {
        this.player = player;
        this.mediaInfo = mediaInfo;
        this.vastDurationMs = vastDurationMs;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        if (initialized || finished) return;
        initialized = true;
        player.addCallback(callback);
        player.loadAd(mediaInfo, null);
        fire(AdEventType.LOADED);
    }

    public void start() {
        if (!initialized || started || finished) return;
        started = true;
        fire(AdEventType.CONTENT_PAUSE_REQUESTED);
        if (!finished) {
            player.playAd(mediaInfo);
        }
    }

    /** Drops the ad: stops it in the player; no further events. */
    public void discardAdBreak() {
        if (finished) return;
        finish();
        player.stopAd(mediaInfo);
    }

    public void destroy() {
        discardAdBreak();
        listeners.clear();
    }

    private void finish() {
        finished = true;
        playing = false;
        handler.removeCallbacks(poll);
        player.removeCallback(callback);
    }

    private void poll() {
        if (!playing) return;
        VideoProgressUpdate progress = player.getAdProgress();
        long duration = progress.getDurationMs() > 0 ? progress.getDurationMs() : vastDurationMs;
        if (duration > 0 && progress.getCurrentTimeMs() >= 0) {
            fireQuartilesUpTo(progress.getCurrentTimeMs() * 4 / duration);
        }
        handler.postDelayed(poll, POLL_MS);
    }

    /** Fires the quartile events not yet fired, up to quarter (1 = first, 3 = third). */
    private void fireQuartilesUpTo(long quarter) {
        while (quartilesFired < QUARTILES.length && quartilesFired < quarter && !finished) {
            fire(QUARTILES[quartilesFired++]);
        }
    }

    private void fire(AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(event);
        }
    }

    private final class PlayerCallback implements VideoAdPlayer.VideoAdPlayerCallback {
        @Override
        public void onPlay(AdMediaInfo info) {
            if (info != mediaInfo || finished || playing) return;
            playing = true;
            fire(AdEventType.STARTED);
            handler.removeCallbacks(poll);
            handler.postDelayed(poll, POLL_MS);
        }

        @Override
        public void onBuffering(AdMediaInfo info) {
            // The stand-in raises no event for buffering.
        }

        @Override
        public void onEnded(AdMediaInfo info) {
            if (info != mediaInfo || finished) return;
            // The ad played to its end: quartiles the polling missed (short ads) come first.
            fireQuartilesUpTo(QUARTILES.length);
            finish();
            fire(AdEventType.COMPLETED);
            fire(AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError(AdMediaInfo info) {
            if (info != mediaInfo || finished) return;
            Log.w(TAG, "ad playback failed: " + info.getUrl());
            finish();
            fire(AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEventType.ALL_ADS_COMPLETED);
        }
    }
}
