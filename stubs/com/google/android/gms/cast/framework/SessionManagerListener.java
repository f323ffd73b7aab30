// Stand-in for the Cast framework (com.google.android.gms.cast.framework.*): see CastContext.
package com.google.android.gms.cast.framework;

/** Hears a session's start and end. */
public interface SessionManagerListener<T> {
    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);
}
