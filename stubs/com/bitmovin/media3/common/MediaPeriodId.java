// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Names one period of a timeline by its uid.
package com.bitmovin.media3.common;

public class MediaPeriodId {
    public final Object periodUid;

    public MediaPeriodId(Object periodUid) {
        this.periodUid = periodUid;
    }
}
