package com.bitmovin.player.core.track;

public final class AutoTrackUtilsKt {
    public static final boolean isAutoTrack(String str) {
        return isAutoTrackId(str);
    }

    /**
     * str is passed straight to equals with no null check here.
     */
    private static final boolean isAutoTrackId(String str) {
        return kotlin.text.StringsKt.equals(str, "auto", true);
    }
}
