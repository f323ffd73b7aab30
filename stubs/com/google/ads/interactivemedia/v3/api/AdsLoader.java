// Stand-in for the IMA ad SDK (com.google.ads.interactivemedia.v3.api.*): an ad service, not rebuilt.
// requestAds fetches the ad tag URL (http(s), file, ...) on a background thread and answers on the
// main looper: a VAST answer that names a <MediaFile> gives an AdsManager for that one ad to the
// AdsLoadedListeners; a failed fetch or an answer without a media file gives an AdErrorEvent to
// the AdErrorListeners. Wrapper answers (VASTAdTagURI) are not followed.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each requestAds call fetches and parses the tag on its own thread, then posts one loaded or
 * failed answer to the main looper. release only sets a flag that those answers check, so the
 * listeners stay registered.
 */
public final class AdsLoader {
    private static final int TIMEOUT_MS = 10000;

    private final AdDisplayContainer container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private boolean released;

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    /** Answers arriving after release() are dropped. */
    public void release() {
        released = true;
    }

    public void requestAds(AdsRequest request) {
        final String tagUrl = request.getAdTagUrl();
        final Object context = request.getUserRequestContext();
        new Thread(() -> {
            Runnable answer;
            try {
                Vast vast = parse(fetch(tagUrl));
                if (vast.mediaFileUrl == null || vast.mediaFileUrl.isEmpty()) {
                    throw new IOException("no MediaFile in the VAST answer");
                }
                answer = () -> loaded(new AdsManager(container.getPlayer(),
                        new AdMediaInfo(vast.mediaFileUrl), vast.durationMs), context);
            } catch (Exception e) {
                AdError error = new AdError("Ad request failed for " + tagUrl + ": " + e.getMessage(), e);
                answer = () -> failed(new AdErrorEvent(error, context));
            }
            mainHandler.post(answer);
        }, "ad-request").start();
    }

    private void loaded(AdsManager adsManager, Object context) {
        if (released) return;
        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(adsManager, context);
        for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
            listener.onAdsManagerLoaded(event);
        }
    }

    private void failed(AdErrorEvent event) {
        if (released) return;
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
            listener.onAdError(event);
        }
    }

    private static byte[] fetch(String tagUrl) throws IOException {
        if (tagUrl == null || tagUrl.trim().isEmpty()) {
            throw new IOException("no ad tag URL");
        }
        URLConnection connection = new URL(tagUrl.trim()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** The first <MediaFile>'s trimmed text and the first <Duration> (ms, -1 if none). */
    private static Vast parse(byte[] body) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(body), null);
        Vast vast = new Vast();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            // Only the first MediaFile is taken, whatever its MIME type or bitrate, whereas the
            // IMA SDK chooses among a VAST answer's media files using the types and bitrate set in
            // its rendering settings.
            if (vast.mediaFileUrl == null && "MediaFile".equals(parser.getName())) {
                vast.mediaFileUrl = parser.nextText().trim();
            } else if (vast.durationMs < 0 && "Duration".equals(parser.getName())) {
                vast.durationMs = parseDuration(parser.nextText().trim());
            }
        }
        return vast;
    }

    /** VAST durations are HH:MM:SS or HH:MM:SS.mmm; anything else gives -1. */
    private static long parseDuration(String text) {
        String[] parts = text.split(":");
        if (parts.length != 3) return -1L;
        try {
            double seconds = Integer.parseInt(parts[0]) * 3600.0
                    + Integer.parseInt(parts[1]) * 60.0
                    + Double.parseDouble(parts[2]);
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private static final class Vast {
        String mediaFileUrl;
        long durationMs = -1L;
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
