package com.bitmovin.player.core.loader

import com.bitmovin.media3.exoplayer.source.MediaPeriod

/**
 * Remembers the prepared and continue-loading events of [mediaPeriod] and replays them
 * to a callback that is set later, forwarding all further events afterwards.
 */
class PeriodCallbackRelay(
    private val mediaPeriod: MediaPeriod,
) : MediaPeriod.Callback {
    private var prepared = false
    private var continueLoadingRequested = false
    private var forwarding = false
    private var callback: MediaPeriod.Callback? = null

    /**
     * Until setCallback runs, events only set flags so they can be replayed later; callers always
     * receive mediaPeriod, never source.
     */
    override fun onContinueLoadingRequested(source: MediaPeriod) {
        continueLoadingRequested = true
        if (forwarding) {
            callback?.onContinueLoadingRequested(mediaPeriod)
        }
    }

    override fun onPrepared(source: MediaPeriod) {
        prepared = true
        if (forwarding) {
            callback?.onPrepared(mediaPeriod)
        }
    }

    /**
     * Replays onPrepared before onContinueLoadingRequested, each at most once, then forwards live
     * events.
     */
    fun setCallback(callback: MediaPeriod.Callback) {
        this.callback = callback
        if (prepared) {
            callback.onPrepared(mediaPeriod)
        }
        if (continueLoadingRequested) {
            callback.onContinueLoadingRequested(mediaPeriod)
        }
        forwarding = true
    }
}
