/*
 * Embeds a WebView-based player UI in the player view and keeps it in step with a player: player
 * events and UI emitter events are turned into JavaScript `fireEvent` calls on the page, and the
 * page reports back through the `PlayerUiListener` callbacks. Construction creates and attaches
 * the WebView and subscribes to UI emitter events. `attachPlayer` then hooks the player's events
 * and loads the page, passing URL-encoded resource locations as query parameters. Until the page
 * calls `uiReady`, events wait in a synchronized queue that is then flushed in order. `release`
 * detaches all listeners, destroys the WebView and resets the resource locations.
 */
package com.bitmovin.player.ui.web.controller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.FrameLayout
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.ui.UiConfig
import com.bitmovin.player.api.ui.UserInterfaceApi
import com.bitmovin.player.base.internal.logging.InternalLogger
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.base.internal.util.ScopeProvider
import com.bitmovin.player.core.event.EventEmitter
import com.bitmovin.player.core.internal.JsonConverter
import com.bitmovin.player.core.internal.ThreadingUtil
import com.bitmovin.player.ui.CustomMessageHandler
import com.bitmovin.player.ui.web.webview.WebViewFactoryProvider
import com.google.android.gms.cast.framework.CastContext
import kotlinx.serialization.encodeToString
import java.util.Collections
import kotlin.reflect.KClass

/**
 * Passed as the listener to the bridge built in `createJavascriptBridge`. The three lambdas let
 * the host decide how the WebView is added to and removed from the player view, and where errors
 * are posted.
 */
internal class WebUiController(
    private val context: Context,
    private val userInterfaceApi: UserInterfaceApi,
    private val uiEventEmitter: EventEmitter<Event>,
    private val scopeProvider: ScopeProvider,
    private val removeFromPlayerView: (View) -> Unit,
    private val addToPlayerView: (View) -> Unit,
    private val postOnUiThread: (() -> Unit) -> Unit,
) : PlayerUiListener {
    private var player: Player? = null
    private var javascriptInterface: PlayerUiJavaScriptInterface? = null
    /**
     * False until the page reports ready, and reset on every page load and on release, so events
     * are queued rather than sent to a page that cannot handle them yet.
     */
    private var uiReady = false
    /**
     * Both offsets stay 0.0 until `setUiSizes` stores values; `getUiTop` and `getUiBottom` apply
     * them.
     */
    private var uiOffsetTop = 0.0
    private var uiOffsetBottom = 0.0

    private val webViewFactory = WebViewFactoryProvider.getWebViewFactory()
    /**
     * The factory may return null, and every later use goes through `?.`, so without a WebView the
     * controller sends nothing. The transparent background lets the video underneath show through,
     * and the view is added to the player view during construction.
     */
    private var webView: WebView? = webViewFactory.createWebView(context)?.apply {
        background = null
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        // Remote debugging of web contents is turned on only for debuggable builds on KitKat or
        // newer, where this static method exists.
        if (EnvironmentUtil.isDebuggable() && EnvironmentUtil.getBuildSdkInt() >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        addToPlayerView(this)

        settings.run {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
            domStorageEnabled = true

            // Enable access to local files in order to load the `player-ui.html` template from android assets.
            allowFileAccess = true
        }
    }

    /**
     * The same lambda instances are kept here so that `player.off` in `detachPlayerListeners`
     * removes exactly the handlers that `player.on` added.
     */
    private val playerEventHandlers = HashMap<KClass<out Event>, (Event) -> Unit>()
    /**
     * Holds the handlers for fullscreen event types from `uiEventEmitter`, kept for the same
     * on/off pairing.
     */
    private val webEventHandlers = HashMap<KClass<out Event>, (Event) -> Unit>()

    // Events received before the web UI is ready are queued here and replayed
    // once the UI reports that it is ready to receive them.
    private val eventQueue: MutableList<Event> = Collections.synchronizedList(mutableListOf<Event>())

    /**
     * A location is only replaced when `applyUiConfig` gets a value that passes `isValidUrl`, so
     * an invalid value keeps the previously applied one; `release` resets all three.
     */
    private var jsLocation = ""
    private var cssLocation = ""
    private var supplementalCssLocation = ""

    /**
     * The maps must be filled before `subscribeWebUiEvents` iterates `webEventHandlers`; player
     * handlers are attached later, in `attachPlayer`.
     */
    init {
        initEventHandlers()
        subscribeWebUiEvents()
    }

    /**
     * Removing first makes a repeated call replace the interface instead of stacking it, and a
     * null `jsInterface` only removes it. Only the "Android" bridge is tracked in
     * `javascriptInterface`, and the previous bridge is disposed before it is replaced.
     */
    private fun setJavascriptInterface(view: WebView, jsInterface: Any?, interfaceName: String) {
        view.removeJavascriptInterface(interfaceName)
        if ((jsInterface == null || jsInterface is PlayerUiJavaScriptInterface) && interfaceName == "Android") {
            javascriptInterface?.dispose()
            javascriptInterface = jsInterface as PlayerUiJavaScriptInterface?
        }
        if (jsInterface != null) {
            view.addJavascriptInterface(jsInterface, interfaceName)
        }
    }

    private fun dispatchOrQueueEvent(event: Event) {
        // An event is sent directly only when the page is ready and nothing is still queued.
        // Otherwise it goes to the back of the queue, so order is kept: if A is queued and B
        // arrives, B is sent after A.
        if (uiReady && eventQueue.size <= 0) {
            emitEventToGui(event)
        } else {
            // UI is not ready.
            // Caching emitted events, since UI is not ready to receive them yet.
            eventQueue.add(event)
        }
    }

    private fun applyUiConfig(ui: UiConfig.WebUi) {
        // Each location is overwritten only when the new value passes `isValidUrl`.
        ui.cssLocation.takeIf { it.isValidUrl() }?.let {
            cssLocation = it
        }
        ui.supplementalCssLocation.takeIf { it.isValidUrl() }?.let {
            supplementalCssLocation = it
        }
        ui.jsLocation.takeIf { it.isValidUrl() }?.let {
            jsLocation = it
        }

        // Loads player UI from asset files defined in main web resource directory.
        webView?.let { webView ->
            val cssUrl = "?uicss=${cssLocation.encodeForUrl()}"
            val jsUrl = "&uijs=${jsLocation.encodeForUrl()}"
            val supplementalUiCssUrl = "&supplementaluicss=${supplementalCssLocation.encodeForUrl()}"
            val playbackSpeedSelectionEnabledUrl = "&playbackSpeedSelectionEnabled=${ui.playbackSpeedSelectionEnabled}"
            // With speed selection on, the URL ends in
            // `?uicss=…&uijs=…&supplementaluicss=…&playbackSpeedSelectionEnabled=true`, and each
            // location is URL-encoded.
            val uiJsCssUrl =
                "file:///android_asset/player-ui.html$cssUrl$jsUrl$supplementalUiCssUrl$playbackSpeedSelectionEnabledUrl"

            if (EnvironmentUtil.getBuildSdkInt() <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Use software rendering for the WebView on old devices.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            // The bridge is built from the current player; with no player it is null, so the old
            // bridge is disposed and removed.
            setJavascriptInterface(webView, createJavascriptBridge(), "Android")
            // The page loads anew and reports ready again; events are queued until it does.
            uiReady = false
            // The page is loaded on the main thread through the WebView's handler.
            ThreadingUtil.runOnMainThread(webView.handler) {
                webView.loadUrl(uiJsCssUrl)
            }
        }
    }

    /**
     * If the WebView or its handler is null, the call is dropped without any warning.
     */
    private fun sendJs(jsCall: String) {
        webView?.handler?.let { handler ->
            ThreadingUtil.runOnMainThread(handler) {
                // Read again because `release` may have cleared the WebView between posting and
                // running; in that case a warning event is emitted instead.
                val webView = webView
                if (webView == null) {
                    uiEventEmitter.emit(
                        PlayerEvent.Warning(
                            code = PlayerWarningCode.General,
                            message = "Call could not be relayed to Web UI. No WebView available.",
                        ),
                    )
                    logger.debug("sendJsToWebView. webView is null, so the js can not be send")
                    return@runOnMainThread
                }

                // `evaluateJavascript` needs KitKat; older devices run the script as a
                // `javascript:` URL.
                if (EnvironmentUtil.getBuildSdkInt() >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsCall, null)
                } else {
                    webView.loadUrl("javascript:$jsCall")
                }
            }
        }
    }

    private fun registerEventHandlers(
        eventMap: MutableMap<KClass<out Event>, (Event) -> Unit>,
        events: List<KClass<out Event>>,
    ) {
        for (event in events) {
            // Every type gets a generic forwarder; `initEventHandlers` later overwrites the
            // entries for cast and ad events.
            eventMap[event] = { dispatchOrQueueEvent(it) }
        }
    }

    /**
     * Drains from the head, so the order is first in, first out; when the page is not ready the
     * events stay queued.
     */
    private fun flushEventQueue() {
        if (uiReady) {
            while (eventQueue.size > 0) {
                val event: Event = eventQueue.removeAt(0)
                emitEventToGui(event)
            }
        }
    }

    private fun emitEventToGui(event: Event) {
        val eventJson = JsonConverter.webUi.encodeToString(event)
        val eventName = eventName(event)
        val eventParam = "${eventName.quote()}, "
        // The call takes the form `fireEvent(<quoted name>, <quoted URL-encoded JSON>);`, so the
        // JSON reaches the page as one string argument.
        val dataParam = "${eventJson.encodeForUrl().quote()});"

        val jsCall = "fireEvent($eventParam$dataParam"
        sendJs(jsCall)

        val logMessage = "emitEventToGui. calling: $jsCall with: $eventJson"
        logger.debug(logMessage)
        InternalLogger.debug(logMessage)
    }

    /**
     * Null when no player is attached; the player fills two constructor parameters.
     */
    private fun createJavascriptBridge(): PlayerUiJavaScriptInterface? = player?.let {
        PlayerUiJavaScriptInterface(it, userInterfaceApi, this, it, scopeProvider)
    }

    private fun attachPlayerListeners() {
        player?.let { player ->
            playerEventHandlers.forEach { (eventClass, handler) ->
                player.on(eventClass, handler)
            }
        }
    }

    /**
     * Both maps are cleared first so no stale handlers remain; the generic handlers are registered
     * before the specific overrides below replace some of them.
     */
    private fun initEventHandlers() {
        playerEventHandlers.clear()

        registerEventHandlers(
            eventMap = playerEventHandlers,
            events = getAllEventTypes(),
        )

        // A missing device name becomes "remote device" with the original timestamp kept; a
        // synthetic `Ready` event follows.
        playerEventHandlers[PlayerEvent.CastStarted::class] = { evt: Event ->
            val castStartedEvent = evt as PlayerEvent.CastStarted
            val castStarted = if (castStartedEvent.deviceName == null) {
                PlayerEvent.CastStarted("remote device").apply {
                    timestamp = evt.timestamp
                }
            } else {
                castStartedEvent
            }
            dispatchOrQueueEvent(castStarted)
            dispatchOrQueueEvent(PlayerEvent.Ready())
        }
        // Stopping a cast is also followed by a synthetic `Ready` event.
        playerEventHandlers[PlayerEvent.CastStopped::class] = {
            dispatchOrQueueEvent(it)
            dispatchOrQueueEvent(PlayerEvent.Ready())
        }

        // Only the device name inside the payload is filled in; the rest of the event is copied
        // with the original timestamp.
        playerEventHandlers[PlayerEvent.CastWaitingForDevice::class] = { evt: Event ->
            val castWaitingEvent = evt as PlayerEvent.CastWaitingForDevice
            val castWaiting = if (castWaitingEvent.castPayload.deviceName == null) {
                castWaitingEvent.copy(castPayload = castWaitingEvent.castPayload.copy(deviceName = "remote device")).apply {
                    timestamp = evt.timestamp
                }
            } else {
                castWaitingEvent
            }
            dispatchOrQueueEvent(castWaiting)
        }

        // The WebView is hidden for the ad break and shown again when the break finishes; both
        // events are still forwarded.
        playerEventHandlers[PlayerEvent.AdBreakStarted::class] = {
            webView?.visibility = View.INVISIBLE
            dispatchOrQueueEvent(it)
        }

        playerEventHandlers[PlayerEvent.AdBreakFinished::class] = {
            webView?.visibility = View.VISIBLE
            dispatchOrQueueEvent(it)
        }

        webEventHandlers.clear()

        registerEventHandlers(
            eventMap = webEventHandlers,
            events = getFullscreenEventTypes(),
        )
    }

    private fun subscribeWebUiEvents() {
        webEventHandlers.forEach { (eventClass, handler) ->
            uiEventEmitter.on(eventClass, handler)
        }
    }

    private fun detachPlayerListeners() {
        player?.let { player ->
            playerEventHandlers.forEach { (eventClass, handler) ->
                player.off(eventClass, handler)
            }
        }
    }

    private fun unsubscribeWebUiEvents() {
        webEventHandlers.forEach { (eventClass, handler) ->
            uiEventEmitter.off(eventClass, handler)
        }
    }

    /**
     * Listeners are detached first so no new events arrive; then the WebView is removed from the
     * player view, destroyed and cleared.
     */
    fun release() {
        detachPlayerListeners()
        unsubscribeWebUiEvents()
        uiReady = false

        webView?.let {
            // Remove WebView from parent container and destroy it
            removeFromPlayerView(it)
            it.destroy()
            webView = null
        }

        javascriptInterface?.dispose()
        javascriptInterface = null
        jsLocation = ""
        cssLocation = ""
        supplementalCssLocation = ""
    }

    /**
     * Does nothing if the same player is passed again, including null after null, and then
     * `uiConfig` is ignored. Otherwise the old listeners are detached, the new ones attached and
     * the page reloaded.
     */
    fun attachPlayer(player: Player?, uiConfig: UiConfig.WebUi) {
        val wasPlayerReplaced = this.player != player
        if (!wasPlayerReplaced) {
            return
        }

        detachPlayerListeners()
        this.player = player

        if (player != null) {
            attachPlayerListeners()

            // A player that is already casting missed the real `CastStarted` event, so one is
            // built from the current session's friendly name, or "remote device" if that is null.
            if (player.isCasting) {
                // Manually fire a `CastStarted` event to ensure the web UI is updated correctly when the player is
                // initialized while casting.
                val sessionManager = CastContext.getSharedInstance(context).sessionManager
                val friendlyName =
                    sessionManager.currentCastSession?.castDevice?.friendlyName ?: "remote device"
                val castStartedEvt = PlayerEvent.CastStarted(friendlyName)
                dispatchOrQueueEvent(castStartedEvt)
            }
        }

        applyUiConfig(uiConfig)
    }

    /**
     * The handler's interface is registered under its own name. A null handler or interface only
     * removes the old one and returns before `setWebView`.
     */
    fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?) {
        webView?.let { webView ->
            setJavascriptInterface(
                view = webView,
                jsInterface = customMessageHandler?.javascriptInterface,
                interfaceName = "BMPCustomMessageHandler",
            )
            customMessageHandler?.javascriptInterface ?: return

            customMessageHandler.setWebView(webView)
        }
    }

    fun setWebViewVisibility(visible: Boolean) {
        webView?.let { webView ->
            ThreadingUtil.runOnMainThread(webView.handler) {
                // Hiding uses GONE here, while ad breaks use INVISIBLE.
                webView.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Example: top 0, height 1080 and a bottom offset of 120 give 960. Returns 0.0 without a
     * WebView.
     */
    fun getUiBottom(): Double = webView?.let {
        it.top + it.height - uiOffsetBottom
    } ?: 0.0

    /**
     * Example: top 0 and a top offset of 80 give 80.
     */
    fun getUiTop(): Double = webView?.let {
        it.top + uiOffsetTop
    } ?: 0.0

    /**
     * False without a WebView, and also during ad breaks, when the view is INVISIBLE.
     */
    fun isWebViewVisible() = webView?.visibility == View.VISIBLE

    fun requestUiSizes() {
        sendJs(
            jsCall = "requestUiSizes();",
        )
    }

    /**
     * The throw is posted through `postOnUiThread`, so it is raised from that posted block rather
     * than in the caller of this method.
     */
    override fun onUnsupportedUiVersionDetected() {
        // The exception is thrown on the UI thread through the player view.
        postOnUiThread {
            throw IllegalStateException("Unsupported Bitmovin Player UI used. Please use any Bitmovin Player UI 3.x.")
        }
    }

    /**
     * Stored unchanged; `getUiTop` and `getUiBottom` apply them to the WebView's current bounds.
     */
    override fun setUiSizes(uiOffsetTop: Double, uiOffsetBottom: Double) {
        this.uiOffsetTop = uiOffsetTop
        this.uiOffsetBottom = uiOffsetBottom
    }

    /**
     * The flag must be set before flushing because flushEventQueue checks it. Sizes are requested
     * only once the page can answer.
     */
    override fun uiReady() {
        // Resetting UI state to ready and flushing the event queue. Any event received after this will be
        // emitted to GUI
        uiReady = true
        flushEventQueue()

        requestUiSizes()
    }
}
