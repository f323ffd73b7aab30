/*
 * Turns player position discontinuities into store actions for as long as it is subscribed; the
 * listener is added when the object is built and removed by dispose. For each discontinuity it
 * finds the window at the new media item index in the event's timeline and takes the source id
 * from that window's media item. It then derives a media source id from the new period uid and
 * dispatches both in a DiscontinuityAction.
 */
package com.bitmovin.player.core.loader

import com.bitmovin.media3.common.Player
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.exoplayer.getSourceId
import com.bitmovin.player.core.exoplayer.getWindowOrNull
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions

internal class DiscontinuityReporter(
    val store: PlayerStore,
    private val sourceProvider: SourceProvider,
    private val exoPlayer: ExoPlayerAdapter,
) : Disposable {

    private val analyticsListener = object : AnalyticsListener {

        override fun onPositionDiscontinuity(
            eventTime: AnalyticsListener.EventTime,
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            // With no period uid here, or no window at that index below, the event is dropped and
            // nothing is dispatched.
            val newPeriodUid = newPosition.periodUid ?: return
            val newMediaItemIndex = newPosition.mediaItemIndex

            eventTime.currentTimeline
                .getWindowOrNull(newMediaItemIndex)
                ?.let { window ->
                    val sourceId = window.mediaItem.getSourceId()
                    MediaSourceId.fromUid(newPeriodUid)
                        .let { mediaSourceId ->
                            store.dispatch(StoreActions.DiscontinuityAction(sourceId, mediaSourceId))
                        }
                }
        }
    }

    init {
        exoPlayer.addAnalyticsListener(analyticsListener)
    }

    override fun dispose() {
        exoPlayer.removeAnalyticsListener(analyticsListener)
    }
}
