// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Listener of the player's analytics events.
package com.bitmovin.media3.exoplayer.analytics;

public interface AnalyticsListener {
}
