package com.elbebex.whitelabel

import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.os.MessageQueue
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Makes video play under Robolectric the way it does on a device, as far as timing goes.
 *
 * Call [install] at the start of a Robolectric test, before the players are created. It:
 * - registers a fake H.264 ("video/avc") decoder: the codec list names it and the fake MediaCodec
 *   passes each sample through as its "decoded" frame. With a video-only file (no audio track) the
 *   player then has no audio renderer to drive its clock, so it uses its standalone clock, which
 *   follows SystemClock, that is Robolectric's fake clock: positions advance as the test advances
 *   the main looper (`shadowOf(Looper.getMainLooper()).idleFor(...)`), not faster.
 * - gives SurfaceViews a surface. Robolectric's SurfaceView holder has none, so a player shown in
 *   a SurfaceView (a media3 PlayerView) has nothing to render to and never reports its first
 *   rendered frame. Each time the main looper goes idle, the holder callbacks (the player's) of
 *   every SurfaceView that is shown are told that a valid surface was created, and those of one
 *   that is no longer shown that it was destroyed, as on a device. So decoded frames are rendered
 *   and `Player.Listener.onRenderedFirstFrame()` fires once the player's view is shown (a view
 *   kept GONE, like the content's while an ad plays, renders nothing until shown again).
 *
 * The example media in example/data are such files: H.264 only, 64x36, one frame a second.
 */
@androidx.annotation.OptIn(markerClass = [UnstableApi::class])
object RobolectricMedia {
    const val H264_DECODER = "robolectric.fake.avc.decoder"
    private const val BUFFER_SIZE = 200_000

    private var idleHandler: MessageQueue.IdleHandler? = null
    /** Per SurfaceView in a window: its surface and the holder callbacks told that it exists. */
    private val surfaces = HashMap<SurfaceView, SurfaceState>()

    /** Installs the fake H.264 decoder and the surfaces; call once at the start of each test. */
    @JvmStatic
    fun install() {
        installH264Decoder()
        installSurfaces()
    }

    private fun installH264Decoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val profileLevels = listOf(
            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline,
            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
            MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
        ).map { avcProfile ->
            MediaCodecInfo.CodecProfileLevel().apply {
                profile = avcProfile
                level = MediaCodecInfo.CodecProfileLevel.AVCLevel62
            }
        }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format)
            .setIsEncoder(false)
            .setProfileLevels(profileLevels.toTypedArray())
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(H264_DECODER).setCapabilities(capabilities).build()
        )
        // Pass-through: the "decoded" frame is the sample itself, which is all the renderer needs.
        ShadowMediaCodec.addDecoder(
            H264_DECODER,
            ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE) { input, output -> output.put(input) }
        )
        // The player caches what the codec list held when it last asked.
        MediaCodecUtil.clearDecoderInfoCache()
    }

    private fun installSurfaces() {
        surfaces.clear()
        val queue = Looper.getMainLooper().queue
        idleHandler?.let { queue.removeIdleHandler(it) }
        idleHandler = MessageQueue.IdleHandler {
            syncSurfaces()
            true
        }.also { queue.addIdleHandler(it) }
    }

    /**
     * Gives each SurfaceView's holder callbacks a surface while the view is shown, and takes it
     * back when it is not, as a device does: a SurfaceView (or a parent) set GONE or INVISIBLE, or
     * detaching it, destroys the surface, and showing it again creates it anew. Runs whenever
     * the main looper goes idle; a test may call it too.
     */
    @JvmStatic
    fun syncSurfaces() {
        val seen = HashSet<SurfaceView>()
        for (root in WindowInspector.getGlobalWindowViews()) forEachSurfaceView(root) { view ->
            seen.add(view)
            val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
            val state = surfaces.getOrPut(view) { SurfaceState(holder) }
            // (Robolectric reports shown windows as GONE, so the window's visibility is not asked.)
            if (view.isAttachedToWindow && view.isShown) {
                state.create(view.width, view.height)
            } else {
                state.destroy()
            }
        }
        // Views taken out of every window lose their surface too.
        for (view in surfaces.keys.toList()) if (view !in seen) surfaces.remove(view)?.destroy()
    }

    private class SurfaceState(private val fake: ShadowSurfaceView.FakeSurfaceHolder) {
        private val ownSurface = Surface(SurfaceTexture(0))
        /** The callbacks told that the surface exists (the player's, in practice). */
        private val told = LinkedHashSet<SurfaceHolder.Callback>()
        private var width = 0
        private var height = 0
        /** The view's holder, with this surface. */
        private val holder = object : SurfaceHolder by fake {
            override fun getSurface(): Surface = ownSurface
            override fun getSurfaceFrame(): Rect = Rect(0, 0, width, height)
        }

        fun create(viewWidth: Int, viewHeight: Int) {
            // A view not laid out yet gets a common screen size.
            val newWidth = viewWidth.takeIf { it > 0 } ?: 1280
            val newHeight = viewHeight.takeIf { it > 0 } ?: 720
            val resized = newWidth != width || newHeight != height
            width = newWidth
            height = newHeight
            val callbacks = fake.callbacks.toList()
            // A callback that was removed (the player set anew) forgets the surface.
            told.retainAll(callbacks.toSet())
            if (resized) for (callback in told) callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height)
            for (callback in callbacks) {
                if (!told.add(callback)) continue
                callback.surfaceCreated(holder)
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height)
            }
        }

        fun destroy() {
            val callbacks = fake.callbacks.toSet()
            for (callback in told.toList()) if (callback in callbacks) callback.surfaceDestroyed(holder)
            told.clear()
        }
    }

    private fun forEachSurfaceView(view: View, action: (SurfaceView) -> Unit) {
        if (view is SurfaceView) action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachSurfaceView(view.getChildAt(i), action)
    }
}
