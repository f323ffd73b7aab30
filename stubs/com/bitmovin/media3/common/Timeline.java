// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// The windows and periods of what the player plays; each owner fills in its own.
package com.bitmovin.media3.common;

public abstract class Timeline {
    public abstract int getWindowCount();

    /** Fills window with the window at windowIndex and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    /** Fills period with the period at periodIndex and returns it. */
    public abstract Period getPeriod(int periodIndex, Period period);

    /** Fills period with the period whose uid is uid and returns it. */
    public abstract Period getPeriodByUid(Object uid, Period period);

    /** The periods of all windows (the last window's last period index, plus one). */
    public int getPeriodCount() {
        return getWindowCount() == 0 ? 0 : getWindow(getWindowCount() - 1, new Window()).lastPeriodIndex + 1;
    }

    public Object getUidOfPeriod(int periodIndex) {
        return getPeriod(periodIndex, new Period()).uid;
    }

    public static final class Window {
        public MediaItem mediaItem;
        public Object manifest;
        /** Wall-clock time of the window's start in ms, TIME_UNSET when not known. */
        public long windowStartTimeMs = C.TIME_UNSET;
        /** True while the real timeline is not known yet. */
        public boolean isPlaceholder;
        public int firstPeriodIndex;
        public int lastPeriodIndex;
        public long durationUs = C.TIME_UNSET;
        /** Where playback of the window starts unless asked otherwise (a live window: behind its live edge). */
        public long defaultPositionUs;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }

        /** Null for a window that is not live. */
        public MediaItem.LiveConfiguration liveConfiguration;

        public boolean isLive() {
            return liveConfiguration != null;
        }
    }

    public static final class Period {
        public Object uid;
        public int windowIndex;
        public long durationUs = C.TIME_UNSET;
        /** Start of the period relative to the start of its window. */
        public long positionInWindowUs;
        /** The engine's own: the index of the period in its timeline. */
        public int periodIndex;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }

        public long getPositionInWindowMs() {
            return positionInWindowUs / 1000;
        }
    }
}
