/*
 * Serves the Flutter method channel "danet/playVideo". A "playVideo" call has its arguments
 * unpacked, and each ad entry becomes an ad tag with placeholders filled in plus matching skip
 * options. startPlayback then acknowledges the call and builds either a Bitmovin or an ExoPlayer
 * controller, loads the media and shows the controller's view in a fullscreen landscape dialog
 * that the back key closes. configureFlutterEngine must set methodChannel before any controller is
 * created, and onPause pauses whichever controllers exist.
 */
package com.elbebex.whitelabel

import ads.SkipOptions
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.ViewGroup
import android.view.Window
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONObject
import io.flutter.plugin.common.MethodChannel

class MainActivity: FlutterActivity() {

    private val channelName = "danet/playVideo"

    /**
     * Each field holds the controller from the latest play call of its kind; the next call
     * replaces it, and nothing here nulls it after dispose.
     */
    private var exoPlayer: ExoPlayerController? = null
    private var bitmovinPlayer: BitmovinPlayerController? = null
    private var methodChannel: MethodChannel? = null

    /**
     * Extracts the ad_code from the parameters of an INSTREAM ad
     */
    private fun extractAdCode(adData: JSONObject): String {
        // An empty object returns early. A missing or non-String "type", or a non-String
        // "ad_code", throws and is caught, so those cases end in an empty string, as does any type
        // other than INSTREAM.
        if (adData.length() == 0) return ""

        try {
            val type = adData.get("type") as String
            if(type == "INSTREAM"){
                val parameters = adData.get("parameters") as? JSONObject
                if(parameters!=null){
                     if (parameters.has("ad_code")) {
                        return parameters.get("ad_code") as String
                     }
                }
            }
        } catch (e: Exception) {
            // Malformed ad data yields an empty ad code
        }

        return ""
    }

    /**
     * Builds skip options from the is_skippable and skippable_after fields of an INSTREAM ad
     */
    private fun parseSkipOptions(adData: JSONObject): SkipOptions {
        // These defaults (not skippable, zero delay) are returned for empty objects, non-INSTREAM
        // types and absent fields.
        val options = SkipOptions(false, 0)

        if (adData.length() == 0) return options

        // opt yields null for a missing type instead of throwing, so such entries fall through to
        // the defaults.
        val type = adData.opt("type")
        if(type == "INSTREAM") {
            if (adData.has("is_skippable")) {
                // Only a value equal to the Int 1 turns skipping on; for example 1 gives true,
                // while 0 or 2 give false.
                options.skippable = adData.get("is_skippable") == 1
            }
            if (adData.has("skippable_after")) {
                options.skipAfter = adData.get("skippable_after") as Int
            }
        }

        return options
    }

    private fun startPlayback(
        usingBitmovin: Boolean?,
        url: String?,
        adTags: List<String>,
        skipOptions:  List<SkipOptions>,
        subtitles: List<Map<String, Any>>,
        tracking: JSONObject?,
        result: MethodChannel.Result,
        qualifier: String,
        genres: String,
        hideControlMode: Boolean
    ) {
        // Flutter receives this reply before either controller is built or anything is loaded.
        result.success("video is playing")

        // A null or false flag selects ExoPlayer.
        if(usingBitmovin == true){
            playWithBitmovin(url,  adTags, skipOptions, tracking, subtitles, qualifier, genres, hideControlMode)
        }else {
            playWithExoPlayer(url, adTags, skipOptions, tracking, subtitles, qualifier, genres, hideControlMode)
        }
    }
    private fun playWithBitmovin(
        url: String?,
        adTags: List<String>,
        skipOptions: List<SkipOptions>,
        tracking: JSONObject?,
        subtitles:   List<Map<String, Any>> ,
        qualifierRating:  String,
        contentGenres: String ,
        hideControlMode: Boolean
    ) {
        // A fresh controller is built on every call and bound to the shared channel; the !! relies
        // on configureFlutterEngine having set methodChannel.
        bitmovinPlayer = BitmovinPlayerController(this@MainActivity.context,  methodChannel!!)


        // The handler rejects null or empty urls before this point; with a null url the controller
        // would still be created but nothing loaded or shown.
        url?.apply {
            bitmovinPlayer!!.apply {
                setRatingInfo(qualifierRating, contentGenres)
                loadVideo(url, adTags, skipOptions, subtitles, tracking, hideControlMode)
            }



            val dialog = object : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                // The dialog is not cancelable, so this override is the back key's path out: it
                // restores portrait, disposes the player and dismisses the dialog.
                override fun onBackPressed() {
                    setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    )
                    bitmovinPlayer!!.dispose()
                    dismiss()
                    super.onBackPressed();
                }
            }
            // Landscape is requested on the activity before the dialog appears and is switched
            // back to portrait only in onBackPressed.
            setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            )
            // Window features must be requested before content is added, so this call precedes
            // addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            // The controller's view fills the dialog; the !! assumes view is non-null once
            // loadVideo has run.
            dialog.addContentView(bitmovinPlayer!!.view!!, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            dialog.show()
        }
    }

    private fun playWithExoPlayer(
        url: String?,
        adTags: List<String>,
        skipOptions: List<SkipOptions>,
        tracking: JSONObject?,
        subtitles: List<Map<String, Any>>,
        qualifierRating: String,
        contentGenres: String ,
        hideControlMode: Boolean
    ) {
        // Same flow as playWithBitmovin, using ExoPlayerController and loadMedia, with a new
        // controller replacing any earlier one.
        exoPlayer = ExoPlayerController(this@MainActivity.context, methodChannel!!)
        url?.apply {

            exoPlayer!!.apply {
                setRatingInfo(qualifierRating, contentGenres)
                loadMedia(url, adTags, skipOptions, subtitles, tracking, hideControlMode)
            }


            val dialog = object : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                override fun onBackPressed() {
                    setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    )
                    exoPlayer!!.dispose()
                    dismiss()
                    super.onBackPressed();
                }
            }
            setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.addContentView(exoPlayer!!.view!!, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            dialog.show()
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Method channel on which Flutter asks to play a video
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)

        // Only "playVideo" is handled; every other method is answered with notImplemented.
        methodChannel!!.setMethodCallHandler { call, result ->
            when (call.method) {
                "playVideo" -> {

                    val usingBitmovine = call.argument<Boolean>("usingBitmovine")
                    val url = call.argument<String?>("url")
                    val modifiedAdTags = ArrayList<String>()
                    val adSkipOptions = ArrayList<SkipOptions>()
                    val subtitles = call.argument<List<Map<String, Any>>>("subtitles")
                    // Each ad map yields one tag and one SkipOptions appended at the same index,
                    // so modifiedAdTags and adSkipOptions stay parallel.
                    val adEntries = call.argument<List<Map<*,*>>>("ads")
                    val trackingData = call.argument<Map<*, *>>("tracking")
                    val videoRating =  call.argument<String?>("qualifier")
                    val videoGenres = call.argument<String?>("genres")
                    val hideControlMode = call.argument<Boolean?>("hideControlMode") ?: false

                    // A null or empty url is answered with result.notImplemented() and nothing plays.
                    if (url == null || url.isEmpty()) {
                        result.notImplemented()
                        return@setMethodCallHandler
                    }

                    // Process ad tags
                    adEntries?.forEach { adJson ->
                        val adEntry = JSONObject(adJson)
                        var adTag = extractAdCode(adEntry)
                        // [timestamp] and [cache_buster] each get their own currentTimeMillis
                        // reading, so the two values can differ by a few milliseconds. A tag
                        // containing neither placeholder is left unchanged.
                        adTag = adTag.replace("[timestamp]", System.currentTimeMillis().toString())
                        if(adTag.contains("[cache_buster]")){
                            adTag = adTag.replace("[cache_buster]",System.currentTimeMillis().toString() )
                        }
                        // The Android ID is read again for each ad; when it is null, [deviceid]
                        // stays in the tag as written.
                        val androidId = Settings.Secure.getString(contentResolver,
                            Settings.Secure.ANDROID_ID)
                        if(androidId != null) {
                            if (adTag.contains("[deviceid]")) {
                                adTag = adTag.replace("[deviceid]", androidId)
                            }
                        }
                        // Even an empty tag from a non-INSTREAM or malformed ad is added, keeping
                        // its index aligned with the skip options.
                        modifiedAdTags.add(adTag)
                        adSkipOptions.add(parseSkipOptions(JSONObject(adJson)))

                    }

                    // Process tracking data if available
                    val trackingJson = if (trackingData != null) JSONObject(trackingData) else null

                    // Start playback
                    startPlayback(
                        usingBitmovine,
                        url,
                        modifiedAdTags,
                        adSkipOptions,
                        subtitles?: ArrayList(),
                        trackingJson,
                        result,
                        videoRating?:"",
                        videoGenres?:"",
                        hideControlMode
                    )
                }
                else -> result.notImplemented()
            }
        }

        // Plugins are registered after the channel handler is installed, and the base
        // configuration runs last.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        super.configureFlutterEngine(flutterEngine)
    }

    override fun onPause() {
        super.onPause()
        // Both fields can be non-null once each kind has been played, so both are paused when
        // present.
        exoPlayer?.pausePlayback()
        bitmovinPlayer?.pausePlayback()
    }
}
