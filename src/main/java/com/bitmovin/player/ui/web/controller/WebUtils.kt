/*
 * Shared helpers for the web UI controller: a lazily created logger, the fixed lists of event
 * types it works with, event naming, and string quoting and URL encoding. The lists are built
 * once, and each getter returns the same instance.
 */
package com.bitmovin.player.ui.web.controller

import android.net.Uri
import android.webkit.URLUtil

import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import kotlin.reflect.KClass

/**
 * Created on the first use of logger and named after WebUiController's class.
 */
private val webUiLogger: Logger by lazy {
    LoggerFactory.getLogger(WebUiController::class.java)
}

/**
 * None of these five types are in allEventTypes, so a caller that needs both sets must ask for
 * both.
 */
private val fullscreenEventTypes: List<KClass<out PlayerEvent>> = listOf(
    PlayerEvent.FullscreenEnabled::class,
    PlayerEvent.FullscreenDisabled::class,
    PlayerEvent.PictureInPictureAvailabilityChanged::class,
    PlayerEvent.FullscreenEnter::class,
    PlayerEvent.FullscreenExit::class,
)

private val allEventTypes: List<KClass<out Event>> = listOf(
    PlayerEvent.Play::class,
    PlayerEvent.Paused::class,
    PlayerEvent.StallStarted::class,
    PlayerEvent.StallEnded::class,
    PlayerEvent.PlaybackFinished::class,
    PlayerEvent.Seek::class,
    PlayerEvent.Seeked::class,
    PlayerEvent.TimeChanged::class,
    PlayerEvent.CastStart::class,
    PlayerEvent.CastTimeUpdated::class,
    PlayerEvent.CastAvailable::class,
    PlayerEvent.CastPaused::class,
    PlayerEvent.CastPlaying::class,
    PlayerEvent.CastPlaybackFinished::class,
    PlayerEvent.Error::class,
    SourceEvent.Error::class,
    PlayerEvent.CueEnter::class,
    PlayerEvent.CueExit::class,
    SourceEvent.Load::class,
    SourceEvent.Loaded::class,
    SourceEvent.Unloaded::class,
    PlayerEvent.TimeShifted::class,
    PlayerEvent.TimeShift::class,
    PlayerEvent.DvrWindowExceeded::class,
    PlayerEvent.Muted::class,
    PlayerEvent.Unmuted::class,
    SourceEvent.SubtitleAdded::class,
    SourceEvent.SubtitleTrackAdded::class,
    SourceEvent.SubtitleTrackChanged::class,
    SourceEvent.SubtitleChanged::class,
    SourceEvent.SubtitleRemoved::class,
    SourceEvent.SubtitleTrackRemoved::class,
    PlayerEvent.AdStarted::class,
    SourceEvent.AudioAdded::class,
    SourceEvent.AudioTrackAdded::class,
    PlayerEvent.AdSkipped::class,
    PlayerEvent.AdError::class,
    PlayerEvent.AdFinished::class,
    PlayerEvent.AdClicked::class,
    PlayerEvent.AdScheduled::class,
    SourceEvent.VideoDownloadQualityChanged::class,
    PlayerEvent.VideoPlaybackQualityChanged::class,
    SourceEvent.VideoQualityChanged::class,
    SourceEvent.VideoQualityAdded::class,
    SourceEvent.VideoQualityRemoved::class,
    SourceEvent.AudioQualityChanged::class,
    SourceEvent.AudioDownloadQualityChanged::class,
    PlayerEvent.AudioPlaybackQualityChanged::class,
    SourceEvent.AudioTrackChanged::class,
    SourceEvent.AudioChanged::class,
    SourceEvent.AudioRemoved::class,
    SourceEvent.AudioTrackRemoved::class,
    PlayerEvent.VrStereoChanged::class,
    PlayerEvent.VrViewingDirectionChanged::class,
    PlayerEvent.VrViewingDirectionChange::class,
    PlayerEvent.Ready::class,
    PlayerEvent.Playing::class,
    PlayerEvent.PlaylistTransition::class,
)

/**
 * Matches on the exact runtime class, so only these four classes get an empty name and any
 * subclass of them falls to the else branch. The !! throws for classes without a simple name, such
 * as anonymous ones.
 */
private fun <T : Event> eventTypeName(event: T): String {
    return when (event::class.java) {
        PlayerEvent.Error::class.java -> ""
        SourceEvent.Error::class.java -> ""
        SourceEvent.Load::class.java -> ""
        SourceEvent.Loaded::class.java -> ""
        else -> event::class.simpleName!!
    }
}

fun eventName(event: Event): String {
    return eventTypeName(event)
}

fun getFullscreenEventTypes(): List<KClass<out PlayerEvent>> {
    return fullscreenEventTypes
}

/**
 * Each read returns the one lazily created logger.
 */
val logger: Logger
    get() = webUiLogger

/**
 * Wraps the string in single quotes, escaping the single quotes it contains.
 */
fun String.quote(): String {
    // Only single quotes are escaped; for example, it's becomes 'it\'s'.
    return "'${this.replace("'", "\\'")}'"
}

/**
 * Returns the same list on each call, in the order the types are listed.
 */
fun getAllEventTypes(): List<KClass<out Event>> {
    return allEventTypes
}

/**
 * Encodes unspecified chars, `.` included, for an URI segment.
 *
 * E.g., `http://example.com/cover.jpg` becomes `http%3A%2F%2Fexample%2Ecom%2Fcover%2Ejpg`.
 */
internal fun String.encodeForUrl(): String {
    // Uri.encode leaves '.' unencoded as an unreserved character, hence the replace. Running it
    // after encoding keeps the '%' of %2E from being encoded again.
    return Uri.encode(this).replace(".", "%2E")
}

internal fun String.isValidUrl(): Boolean {
    return URLUtil.isValidUrl(this)
}
