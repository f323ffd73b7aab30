package com.bitmovin.player.core.event

import android.os.Handler
import com.bitmovin.player.api.event.OfflineEvent

/**
 * One offline content manager's emitter: the events of its offline work.
 */
internal class OfflineEventEmitter(handler: Handler) : EventEmitter<OfflineEvent>(handler)
