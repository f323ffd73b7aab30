/*
 * Extends the analytics API with calls that bind a player and attach custom data or source
 * metadata to one given source.
 */
package com.bitmovin.player.analytics.collector;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.analytics.AnalyticsApi;
import com.bitmovin.player.api.source.Source;

import analyticsapi.CustomData;
import analyticsapi.SourceMetadata;

public interface AnalyticsCollector extends AnalyticsApi {
    void attachPlayer(Player player);
    void setCustomData(Source source, CustomData customData);
    void setSourceMetadata(Source source, SourceMetadata sourceMetadata);
}
