/*
 * Provides the fakes the source tests share. RecordingEngine answers, through a dynamic proxy, the
 * ExoPlayerAdapter calls made by the code under test, and keeps what it was told. The recording
 * services keep each error, seek and time shift in order. FakeSource, ListSourceProvider and
 * FixedConfigService return fixed data. Tests build the code under test on these fakes, then
 * compare the recorded lists with the calls they expect.
 */
package com.bitmovin.player.core.source

import android.os.Handler
import android.os.Looper
import com.bitmovin.media3.common.PlaybackParameters
import com.bitmovin.media3.common.Player
import com.bitmovin.media3.common.Timeline
import com.bitmovin.media3.exoplayer.analytics.AnalyticsListener
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.playlist.PlaylistOptions
import com.bitmovin.player.api.source.LoadingState
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.core.event.SourceEventEmitter
import com.bitmovin.player.core.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.core.messages.DeficiencyEmitter
import com.bitmovin.player.core.messages.DeficiencyService
import com.bitmovin.player.core.time.SeekService
import java.lang.reflect.Proxy

/** The engine as the source code drives it: what it was told, and the listeners it was given. */
internal class RecordingEngine {
    /**
     * One entry per setVolume call, in order.
     */
    val volumes = mutableListOf<Float>()
    var playWhenReady = false
    var playbackParameters = PlaybackParameters.DEFAULT
    /**
     * Stored as given so tests can compare it by identity with the engine's constants.
     */
    var seekParameters: Any? = null
    /**
     * What getCurrentTimeline returns; null until a test sets it.
     */
    var timeline: Timeline? = null
    /**
     * Tests deliver engine callbacks by calling these listeners themselves.
     */
    val listeners = mutableListOf<Player.Listener>()
    val analyticsListeners = mutableListOf<AnalyticsListener>()

    /**
     * Each call is matched by method name only: setters store their argument, and getters hand the
     * stored value back. isCurrentWindowLive is always false. Unlisted methods answer null, which
     * throws for a primitive return type.
     */
    val adapter: ExoPlayerAdapter = Proxy.newProxyInstance(
        ExoPlayerAdapter::class.java.classLoader,
        arrayOf(ExoPlayerAdapter::class.java),
    ) { _, method, args ->
        when (method.name) {
            "setVolume" -> volumes.add(args[0] as Float)
            "setPlayWhenReady" -> { playWhenReady = args[0] as Boolean; null }
            "getPlayWhenReady" -> playWhenReady
            "setPlaybackParameters" -> { playbackParameters = args[0] as PlaybackParameters; null }
            "getPlaybackParameters" -> playbackParameters
            "setSeekParameters" -> { seekParameters = args[0]; null }
            "getCurrentTimeline" -> timeline
            "isCurrentWindowLive" -> false
            "addListener" -> listeners.add(args[0] as Player.Listener)
            "removeListener" -> listeners.remove(args[0])
            "addAnalyticsListener" -> analyticsListeners.add(args[0] as AnalyticsListener)
            "removeAnalyticsListener" -> analyticsListeners.remove(args[0])
            else -> null
        }
    } as ExoPlayerAdapter
}

/** A source's errors and warnings as they were reported. */
internal class RecordingDeficiencyService : DeficiencyService {
    val errors = mutableListOf<Triple<SourceErrorCode, Any?, String>>()

    override fun emitError(errorCode: SourceErrorCode, data: Any?, vararg replacements: String) {
        // Replacements are joined with ", ", so a single replacement is stored as it is.
        errors.add(Triple(errorCode, data, replacements.joinToString()))
    }

    /**
     * Warnings are dropped.
     */
    override fun emitWarning(warningCode: SourceWarningCode, vararg replacements: String) {}

    override fun emit(warningEvent: SourceEvent.Warning) {}
}

/** The player's errors as they were reported. */
internal class RecordingDeficiencyEmitter : DeficiencyEmitter {
    val errors = mutableListOf<Triple<PlayerErrorCode, Any?, String>>()

    override fun emitError(errorCode: PlayerErrorCode, data: Any?, vararg replacements: String) {
        errors.add(Triple(errorCode, data, replacements.joinToString()))
    }

    override fun emit(errorEvent: PlayerEvent.Error) {}
}

/** A registered source with its id, config and error reporting; its media parts are not used. */
internal class FakeSource(
    override val id: String,
    override val config: SourceConfig = SourceConfig("https://media.test/$id.mpd", SourceType.Dash),
) : InternalSource {
    /**
     * Each fake source records its own errors, which tests read back.
     */
    override val deficiencyService = RecordingDeficiencyService()
    override val eventEmitter = SourceEventEmitter(Handler(Looper.getMainLooper()))
    /**
     * Fixed values that do not follow the store.
     */
    override val isActive = false
    override val loadingState = LoadingState.Loaded
    override val isLive = false
    /**
     * The media parts throw IllegalStateException when read.
     */
    override val mediaSourceProvider get() = error("not used")
    override val trackFormatMapper get() = error("not used")
    override val drmSessionProvider get() = error("not used")
    override val metadataTrack get() = error("not used")
    override val availableAudioTracks get() = error("not used")
    override fun addSourceListener(subscription: SourceSubscription) {}
    override fun release() {}
    override fun getBufferLevel(bufferType: BufferType, mediaType: MediaType): BufferLevel? = null
}

/**
 * Looks sources up by id in a fixed list. currentId can be changed to switch the current source,
 * and an id not in the list means there is no current source.
 */
internal class ListSourceProvider(private val sources: List<InternalSource>, var currentId: String) : SourceProvider {
    override fun getCurrentSource() = findSource(currentId)
    /**
     * Throws IllegalStateException when currentId names no source in the list.
     */
    override fun requireCurrentSource() = getCurrentSource() ?: throw IllegalStateException("There is no active source")
    /**
     * first throws NoSuchElementException for an unknown id, while findSource returns null.
     */
    override fun getSource(id: String) = sources.first { it.id == id }
    override fun findSource(id: String) = sources.find { it.id == id }
    override fun getSources() = sources
}

internal class RecordingSeekService : SeekService {
    val seeks = mutableListOf<Triple<String, Double, Boolean>>()

    override fun seek(source: Source, time: Double, gapPredictorEnabled: Boolean) {
        // Records the source id, the time and gapPredictorEnabled; a source that is not an
        // InternalSource throws ClassCastException.
        seeks.add(Triple((source as InternalSource).id, time, gapPredictorEnabled))
    }
}

internal class RecordingTimeShiftService : TimeShiftService {
    /**
     * timeShift calls and seek calls are kept apart so tests can tell which one the code used.
     */
    val timeShifts = mutableListOf<Double>()
    val seeks = mutableListOf<Double>()

    /**
     * The completeBufferInAdvance flag is not recorded.
     */
    override fun timeShift(time: Double, completeBufferInAdvance: Boolean) {
        timeShifts.add(time)
    }

    override fun seek(time: Double, gapPredictorEnabled: Boolean) {
        seeks.add(time)
    }
}

/**
 * Fixed config values; only playerConfig and liveMinTimeShiftBufferDepth vary with the config
 * passed in.
 */
internal class FixedConfigService(override val playerConfig: PlayerConfig = PlayerConfig()) : ConfigService {
    override var playlistOptions = PlaylistOptions()
    override val userAgent = "generic:14"
    override val platform = "android"
    override val integration: String? = null
    override val licensingUrl = "http://localhost/licensing"
    override val licenseTimeout = 30.0
    override val heartbeatInterval = 10.0
    override val packageName = "test.app"
    override val bitrateLimit = 40000
    /**
     * Copied from the config once, at construction.
     */
    override val liveMinTimeShiftBufferDepth = playerConfig.liveConfig.minTimeShiftBufferDepth
    override val sdkVersion = "test"
}
