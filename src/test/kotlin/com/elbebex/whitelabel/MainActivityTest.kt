/*
 * Checks under Robolectric that the activity, once set up, answers calls on the danet/playVideo
 * channel. An unknown method gets notImplemented, and so do playVideo calls it cannot play: one
 * with usingBitmovine false and one with an empty url.
 */
package com.elbebex.whitelabel

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** What the Dart side got back for one call. */
    class Reply : MethodChannel.Result {
        /**
         * Each reply becomes one string, such as success:video is playing or error:<code>, so a
         * test compares whole lists.
         */
        val answers = ArrayList<String>()
        override fun success(result: Any?) {
            answers.add("success:$result")
        }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            answers.add("error:$errorCode")
        }
        override fun notImplemented() {
            answers.add("notImplemented")
        }
    }

    private fun call(activity: MainActivity, method: String, arguments: Map<String, Any?>): List<String> {
        val reply = Reply()
        // The answers are read as soon as send returns, so only a reply given within the call
        // shows up.
        activity.flutterEngine.dartExecutor.binaryMessenger.send("danet/playVideo", MethodCall(method, arguments), reply)
        return reply.answers
    }

    @Test
    fun startRegistersTheChannelAndAnswersWhatItCannotPlay() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(listOf("notImplemented"), call(activity, "stopVideo", mapOf("url" to "file:///a.wav")))
        assertEquals(listOf("notImplemented"), call(activity, "playVideo", mapOf("usingBitmovine" to false)))
        assertEquals(listOf("notImplemented"), call(activity, "playVideo", mapOf("url" to "")))
    }
}
