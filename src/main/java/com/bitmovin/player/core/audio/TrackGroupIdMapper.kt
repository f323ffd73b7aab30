/*
 * Hands out counter-based string ids per TrackGroup and resolves ids back by scanning the map.
 */
package com.bitmovin.player.core.audio

import com.bitmovin.media3.common.TrackGroup

internal class TrackGroupIdMapper : TrackFormatMapper {
    private var nextId = 0
    private val idGenerator = { (nextId++).toString() }
    private val trackGroupIds = mutableMapOf<TrackGroup, String>()

    override fun findTrackGroup(trackId: String):
        TrackGroup? {
        // Null for an id not handed out by getTrackGroupId.
        return trackGroupIds.entries.find { it.value == trackId }?.key
    }

    override fun getTrackGroupId(trackGroup: TrackGroup):
        String {
        // The generator runs only for an unseen group, so repeat calls return the same id.
        return trackGroupIds.getOrPut(trackGroup, idGenerator)
    }
}
