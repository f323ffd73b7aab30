// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Told of the DRM sessions of a source's periods; the dispatcher keeps the period it reports for and
// the listeners (with their handlers) that the source was given, and is handed to the sessions it is told of.
package com.bitmovin.media3.exoplayer.drm;

import android.os.Handler;
import android.util.Pair;
import androidx.annotation.Nullable;
import com.bitmovin.media3.exoplayer.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface DrmSessionEventListener {
    default void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}

    /** A DRM session manager of the period failed with the error. */
    default void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {}

    default void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}

    default void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}

    final class EventDispatcher {
        public final MediaSource.MediaPeriodId mediaPeriodId;
        private final List<Pair<Handler, DrmSessionEventListener>> listeners;

        public EventDispatcher() {
            this(new CopyOnWriteArrayList<>(), null);
        }

        private EventDispatcher(List<Pair<Handler, DrmSessionEventListener>> listeners, MediaSource.MediaPeriodId mediaPeriodId) {
            this.listeners = listeners;
            this.mediaPeriodId = mediaPeriodId;
        }

        /** A dispatcher for the period that tells the same listeners. */
        public EventDispatcher withParameters(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            return new EventDispatcher(listeners, mediaPeriodId);
        }

        /** The listener is told on the handler's thread (the stand-in's: on the session's, with a null handler). */
        public void addEventListener(@Nullable Handler handler, DrmSessionEventListener eventListener) {
            listeners.add(Pair.create(handler, eventListener));
        }

        public void drmKeysLoaded() {
            dispatch(listener -> listener.onDrmKeysLoaded(0, mediaPeriodId));
        }

        public void drmSessionManagerError(Exception error) {
            dispatch(listener -> listener.onDrmSessionManagerError(0, mediaPeriodId, error));
        }

        public void drmKeysRestored() {
            dispatch(listener -> listener.onDrmKeysRestored(0, mediaPeriodId));
        }

        public void drmKeysRemoved() {
            dispatch(listener -> listener.onDrmKeysRemoved(0, mediaPeriodId));
        }

        private void dispatch(Consumer<DrmSessionEventListener> event) {
            for (Pair<Handler, DrmSessionEventListener> entry : listeners) {
                if (entry.first == null) event.accept(entry.second);
                else entry.first.post(() -> event.accept(entry.second));
            }
        }
    }
}
