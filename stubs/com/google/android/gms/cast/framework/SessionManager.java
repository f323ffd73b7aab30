// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see CastContext.
package com.google.android.gms.cast.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts and ends the session with the receiver device. A start is told to the listeners as
 * starting at once and as started once the device has connected (on the main looper); an end as
 * ending and ended at once.
 */
public class SessionManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager() {}

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }

    /** Connects to the receiver device; without one, or with a session already there, nothing happens. */
    public void startSession(Intent intent) {
        String name = CastContext.deviceName();
        if (name == null || currentSession != null) return;
        CastSession session = new CastSession(name, handler);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionStarting(session);
        handler.post(() -> {
            if (currentSession != session) return;
            session.connect();
            String sessionId = UUID.randomUUID().toString();
            for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionStarted(session, sessionId);
        });
    }

    /** Ends the current session; [stopCasting] also stops the receiver's playback. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) return;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionEnding(session);
        if (stopCasting) session.getRemoteMediaClient().stop();
        session.disconnect();
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionEnded(session, 0);
    }
}
