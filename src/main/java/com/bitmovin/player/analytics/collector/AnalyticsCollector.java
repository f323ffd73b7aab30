package com.bitmovin.player.analytics.collector;

import com.bitmovin.player.api.Player;
import com.bitmovin.player.api.analytics.AnalyticsApi;
import com.bitmovin.player.api.source.Source;

import u3.c_2;
import u3.f_2;

/**
 * Contract for the analytics collector; custom data and source metadata are set per Source,
 * separately from binding a player.
 */
public interface AnalyticsCollector extends AnalyticsApi {
    void attachPlayer(Player player);
    void setCustomData(Source source, c_2 customData);
    void setSourceMetadata(Source source, f_2 sourceMetadata);
}
