// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Decides how often a failed load is tried again.
package com.bitmovin.media3.exoplayer.upstream;

public interface LoadErrorHandlingPolicy {
    int getMinimumLoadableRetryCount(int dataType);
}
