/*
 * Turns a requested seek position into a time-shift seek on the active source and dispatches it to
 * the store. seek reads the active source's LiveEdgeState from its PlaybackSession, and
 * calculateSeekPosition turns the position into a shift from the live edge using the TimeService's
 * current time. It then converts the live edge time plus that shift back to a playback time for
 * the current source's type.
 */
package com.bitmovin.player.core.source

import com.bitmovin.player.core.media.toMillis
import com.bitmovin.player.core.media.toTicks
import com.bitmovin.player.core.playback.SeekEvent
import com.bitmovin.player.core.playback.SeekOrigin
import com.bitmovin.player.core.store.PlaybackSession
import com.bitmovin.player.core.store.PlayerStore
import com.bitmovin.player.core.store.StoreActions
import com.bitmovin.player.core.time.LiveEdgeState
import com.bitmovin.player.core.time.TimeService
import com.bitmovin.player.core.time.toLiveEdgeTime
import com.bitmovin.player.core.time.toPlaybackTime

internal class DefaultSeekHandler(
    private val store: PlayerStore,
    private val sourceProvider: SourceProvider,
    private val timeService: TimeService,
) : SeekHandler {

    private val currentSourceId: String
        get() = store.playbackState.activeSourceId.value

    private val currentSourceState: LiveEdgeState?
        get() = store.get(PlaybackSession::class, currentSourceId).liveEdgeState.value as? LiveEdgeState

    override fun seek(position: Double, isPublic: Boolean) {
        // If the session's liveEdgeState is null or not a LiveEdgeState, the cast yields null and
        // no seek is dispatched.
        val sourceState = currentSourceState ?: return

        val targetPosition = calculateSeekPosition(sourceState, position)

        // The origin of the seek is the store's current time at dispatch, and the seek is marked
        // Public or Internal by the caller's flag.
        val state = store.playbackState
        store.dispatch(
            StoreActions.SeekAction(
                SeekEvent.TimeShift(
                    from = state.currentTime.value,
                    to = targetPosition,
                    if (isPublic) SeekOrigin.Public else SeekOrigin.Internal,
                ),
            ),
        )
    }

    // A positive position is absolute, otherwise it is an offset from the live edge;
    // the offset is limited by the maximum time shift.
    private fun calculateSeekPosition(
        liveEdgeState: LiveEdgeState,
        position: Double,
    ): Double {
        val currentTime = timeService.getCurrentTime()

        // A position of exactly 0 takes the else branch, giving a shift of 0, which is the live
        // edge itself. For example, position 5000 with a current playback time of 9000 ms gives a
        // shift of -4000.
        val relativeTimeShift = if (position > 0) {
            position - liveEdgeState.toPlaybackTime(currentTime.toTicks()).toMillis()
        } else {
            position
        }

        // A shift below maxTimeShift * 1000 is raised to that bound. For example, -120000 with
        // maxTimeShift -60 becomes -60000.
        val limitedTimeShift = relativeTimeShift.coerceAtLeast(timeService.maxTimeShift * 1000)
        val targetLiveEdgeTime = liveEdgeState.toLiveEdgeTime(currentTime.toTicks()).toMillis() + limitedTimeShift
        // requireCurrentSource throws IllegalStateException when no source is active.
        return liveEdgeState.toPlaybackTime(
            time = targetLiveEdgeTime,
            type = sourceProvider.requireCurrentSource().config.type,
        )
    }
}
