// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Runs loads; here only the actions that an error handler returns.
package com.bitmovin.media3.exoplayer.upstream;

public final class Loader {
    public static final LoadErrorAction RETRY = new LoadErrorAction(true, false);
    public static final LoadErrorAction DONT_RETRY = new LoadErrorAction(false, false);
    public static final LoadErrorAction DONT_RETRY_FATAL = new LoadErrorAction(false, true);

    private Loader() {
    }

    /** What to do after a failed load: try again, stop, or stop and fail playback. */
    public static final class LoadErrorAction {
        private final boolean retry;
        private final boolean fatal;

        private LoadErrorAction(boolean retry, boolean fatal) {
            this.retry = retry;
            this.fatal = fatal;
        }

        public boolean isRetry() {
            return retry;
        }

        public boolean isFatal() {
            return fatal;
        }
    }
}
