/*
 * Sends one licensing impression per playback item and keeps failed ones for a later retry. Player
 * event handlers call trySendImpression, which the sending flag lets through once until
 * PlaybackFinished or PlaylistTransition clears it. sendImpression then posts JSON in a coroutine
 * on the main scope. On success it emits PlayerEvent.Impression for fresh calls and resends the
 * stored ones; on failure it saves the call's timestamp in SharedPreferences. dispose cancels the
 * scope, unregisters the handlers and sets disposed, which every handler checks first.
 */
package com.bitmovin.player.core.impression

import android.content.SharedPreferences
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.data.ImpressionData
import com.bitmovin.player.base.internal.logging.InternalLogger
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.connection.isConnected
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.media.ClockProvider
import com.bitmovin.player.core.playback.PlaybackState
import com.bitmovin.player.core.playback.isActive
import com.bitmovin.player.core.serialization.JsonProvider
import com.bitmovin.player.core.source.ConfigService
import com.bitmovin.player.core.source.DataFormat
import com.bitmovin.player.core.source.HttpClient
import com.bitmovin.player.core.source.ImpressionResponse
import com.bitmovin.player.core.source.ScopeManager
import com.bitmovin.player.core.store.PlayerStore
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

internal class DefaultImpressionService(
    scopeProvider: ScopeProvider,
    private val store: PlayerStore,
    private val eventEmitter: PlayerEventEmitter,
    private val licenseKeyHolder: ScopeManager,
    private val configService: ConfigService,
    private val sharedPreferences: SharedPreferences,
    private val httpService: HttpClient,
    private val timeProvider: ClockProvider,
) : ImpressionService {

    private val scope: CoroutineScope = scopeProvider.createMainScope()
    /**
     * Blocks duplicate sends: true from the first trySendImpression until a PlaybackFinished or
     * PlaylistTransition, and a failed request does not clear it.
     */
    private val sending = AtomicBoolean()
    private var disposed = false

    init {
        sending.set(false)
        eventEmitter.on(PlayerEvent.Playing::class, this::onPlaying)
        eventEmitter.on(PlayerEvent.CastStopped::class, this::onCastStopped)
        eventEmitter.on(PlayerEvent.AdStarted::class, this::onAdStarted)
        eventEmitter.on(PlayerEvent.PlaybackFinished::class, this::onPlaybackFinished)
        eventEmitter.on(PlayerEvent.PlaylistTransition::class, this::onPlaylistTransition)
    }

    private fun onAdStarted(event: PlayerEvent.AdStarted) {
        if (disposed) return
        trySendImpression()
    }

    private fun onCastStopped(event: PlayerEvent.CastStopped) {
        if (disposed) return
        // After casting stops, an impression is attempted only when playback is Stalled or
        // Playing.
        if (store.playbackState.state.value in listOf(PlaybackState.Stalled, PlaybackState.Playing)) {
            trySendImpression()
        }
    }

    private fun onPlaybackFinished(event: PlayerEvent.PlaybackFinished) {
        if (disposed) return
        sending.set(false)
    }

    private fun onPlaying(event: PlayerEvent.Playing) {
        if (disposed) return
        if (store.connection.connectionState.value.isConnected()) return

        trySendImpression()
    }

    private fun onPlaylistTransition(event: PlayerEvent.PlaylistTransition) {
        if (disposed) return
        // Clears the flag so the next item can get its own impression, sent at once if playback is
        // already active.
        sending.set(false)
        if (store.playbackState.state.value.isActive()) {
            trySendImpression()
        }
    }

    private fun storeImpressionTimestamp(data: ImpressionCallData) {
        // A fresh impression has a null timestamp and is saved with the current time; a resent one
        // keeps its stored value, e.g. 1700 stays 1700, while 0 or null becomes now.
        val timestamp = data.timestamp.takeIf { it != null && it > 0 } ?: timeProvider.getCurrentTime()
        saveTimestamp(timestamp)
    }

    // Keeps the timestamp of a failed impression so it can be resent later
    @Synchronized
    private fun saveTimestamp(timestamp: Long) {
        // The set returned by getStringSet must not be changed in place, so + builds a new one;
        // equal timestamps collapse into one entry, and commit writes synchronously.
        val oldTimestamps = sharedPreferences.getStringSet(TIMESTAMPS_KEY, HashSet())!!
        val updatedTimestamps = oldTimestamps + timestamp.toString()
        sharedPreferences.edit().putStringSet(TIMESTAMPS_KEY, updatedTimestamps).commit()
    }

    private fun sendImpression(timestamp: Long?, cached: Boolean) {
        val data = ImpressionCallData(
            configService.sdkVersion,
            configService.packageName,
            with(licenseKeyHolder) { licenseKey },
            timestamp,
            configService.platform,
            ImpressionHelper.getConfigKey(configService),
            cached,
        )
        scope.launch {
            // Serialization or network exceptions become a Failure, so the call's timestamp is
            // stored rather than lost.
            val response = runCatching {
                val json = JsonProvider.json
                val serialized = json.encodeToString<ImpressionCallData>(data)
                // Only the path of IMPRESSION_URL is used; being absolute, it replaces any path in
                // configService.licensingUrl while that URL's scheme and host are kept.
                httpService.post(
                    url = URL(URL(configService.licensingUrl), URL(IMPRESSION_URL).path),
                    dataFormat = DataFormat.Json,
                    data = serialized,
                )
            }.getOrElse { exception ->
                val errorMessage = "Could not send impression request. Cause: $exception"
                InternalLogger.debug(errorMessage)
                ImpressionHelper.logger.debug(errorMessage)
                ImpressionResponse.Failure()
            }

            if (response is ImpressionResponse.Success) {
                emitImpression(data)
            } else if (response is ImpressionResponse.Failure) {
                storeImpressionTimestamp(data)
            }
        }
    }

    private fun emitImpression(data: ImpressionCallData) {
        if (disposed) return

        // Only fresh calls emit an Impression event; cached resends stay silent.
        if (!data.cached) {
            val impressionData = ImpressionData(
                platform = data.platform,
                version = data.version,
                domain = data.domain,
                key = data.key,
            )
            eventEmitter.emit(PlayerEvent.Impression(impressionData))
        }

        // Every success flushes the stored timestamps, so a successful resend also triggers
        // another flush of whatever failed in the meantime.
        resendStoredImpressions()
    }

    private fun trySendImpression() {
        // compareAndSet lets a single caller through until one of the reset handlers sets the flag
        // back to false.
        if (!sending.compareAndSet(false, true)) return

        sendImpression(timestamp = null, cached = false)
    }

    // Sends again every impression whose timestamp was stored after a failed request
    @Synchronized
    private fun resendStoredImpressions() {
        val timestamps = sharedPreferences.getStringSet(TIMESTAMPS_KEY, HashSet())!!
        // The key is removed before resending; any resend that fails saves its timestamp again
        // through storeImpressionTimestamp.
        sharedPreferences.edit().remove(TIMESTAMPS_KEY).apply()

        timestamps.forEach { timestamp ->
            sendImpression(timestamp.toLong(), cached = true)
        }
    }

    override fun dispose() {
        // Cancelling first stops requests still in flight; disposed is set last and makes later
        // callbacks and emitImpression return early.
        scope.cancel()
        // A new bound reference to the same method on this instance is equal to the one registered
        // in init.
        eventEmitter.off(PlayerEvent.Playing::class, this::onPlaying)
        eventEmitter.off(PlayerEvent.CastStopped::class, this::onCastStopped)
        eventEmitter.off(PlayerEvent.AdStarted::class, this::onAdStarted)
        eventEmitter.off(PlayerEvent.PlaybackFinished::class, this::onPlaybackFinished)
        eventEmitter.off(PlayerEvent.PlaylistTransition::class, this::onPlaylistTransition)
        disposed = true
    }
}
