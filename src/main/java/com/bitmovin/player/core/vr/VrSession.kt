package com.bitmovin.player.core.vr

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.api.vr.orientation.Vector3
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import com.bitmovin.player.base.internal.Disposable
import com.bitmovin.player.core.event.PlayerEventEmitter
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.track.TrackProvider
import kotlin.math.abs

/**
 * The VR view of the active source, made when a source with a VR config loads: the view starts looking at the
 * config's start position (yaw) and is kept inside its viewing window. As a renderer's frame loop, each frame hands
 * the [renderer] the direction and stereo that [vrApi] holds and reports their changes to the player's listeners:
 * VrStereoChanged when stereo changes; VrViewingDirectionChange while the direction moves, once it is at least the
 * threshold away from the one last reported (the largest change of its angles) and at most once per event interval;
 * VrViewingDirectionChanged when it has then stayed put for an interval. While the gyroscope is enabled, the turns of
 * the device's rotation sensor ([sensorManager]) turn the view. Disposed, it leaves no viewing direction.
 */
internal class VrSession(
    private val eventEmitter: PlayerEventEmitter,
    sourceProvider: SourceProvider,
    trackProvider: TrackProvider,
    private val vrApi: VrApi,
    private val renderer: VrRendererWrapper,
) : Disposable {
    /** The device's sensors, for the gyroscope; null: the gyroscope turns nothing. */
    var sensorManager: SensorManager? = null

    private val vrConfig = sourceProvider.currentSource?.config?.vrConfig
    private val handler = Handler(Looper.getMainLooper())
    private var stereo = vrApi.isStereo
    private var direction = keptInWindow(ViewingDirection(pitch = 0.0, roll = 0.0, yaw = vrConfig?.startPosition ?: 0.0))
    private var reportedDirection = direction
    private var reportedAtMs = Long.MIN_VALUE / 2
    private var movedAtMs = 0L
    private var isMoving = false
    private var isGyroscopeOn = false
    private var lastOrientation: FloatArray? = null

    private val frame = object : Runnable {
        override fun run() {
            onFrame()
            handler.postDelayed(this, FRAME_MS)
        }
    }

    private val rotationListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) = onRotation(event.values)

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    init {
        vrApi.viewingDirection = direction
        renderer.setViewingDirection(direction)
        renderer.setStereo(stereo)
        // The size of a video that already plays; the VR playback controller hands on the later ones.
        trackProvider.videoFormat?.takeIf { it.width > 0 && it.height > 0 }?.let { renderer.setVideoSize(it.width, it.height) }
        handler.post(frame)
    }

    private fun onFrame() {
        val now = SystemClock.uptimeMillis()
        followGyroscope()
        if (vrApi.isStereo != stereo) {
            stereo = vrApi.isStereo
            renderer.setStereo(stereo)
            eventEmitter.emit(PlayerEvent.VrStereoChanged())
        }
        val current = keptInWindow(vrApi.viewingDirection ?: direction)
        if (vrApi.viewingDirection != current) vrApi.viewingDirection = current
        if (current != direction) {
            direction = current
            movedAtMs = now
            renderer.setViewingDirection(current)
        }
        val intervalMs = (vrApi.viewingDirectionChangeEventInterval * 1000).toLong()
        if (current != reportedDirection && angleBetween(current, reportedDirection) >= vrApi.viewingDirectionChangeThreshold &&
            now - reportedAtMs >= intervalMs
        ) {
            reportedDirection = current
            reportedAtMs = now
            isMoving = true
            eventEmitter.emit(PlayerEvent.VrViewingDirectionChange())
        } else if (isMoving && now - movedAtMs >= intervalMs) {
            isMoving = false
            eventEmitter.emit(PlayerEvent.VrViewingDirectionChanged())
        }
    }

    /** Listens to the device's rotation sensor while the gyroscope is enabled. */
    private fun followGyroscope() {
        val sensors = sensorManager ?: return
        if (vrApi.isGyroscopeEnabled == isGyroscopeOn) return
        isGyroscopeOn = vrApi.isGyroscopeEnabled
        lastOrientation = null
        if (isGyroscopeOn) {
            sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                ?.let { sensors.registerListener(rotationListener, it, SensorManager.SENSOR_DELAY_GAME, handler) }
        } else {
            sensors.unregisterListener(rotationListener)
        }
    }

    /** Turns the view as far as the device turned since its last reading: yaw by azimuth, pitch by pitch, roll by roll. */
    private fun onRotation(rotationVector: FloatArray) {
        if (!isGyroscopeOn) return
        val matrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(matrix, rotationVector)
        val orientation = SensorManager.getOrientation(matrix, FloatArray(3))
        lastOrientation?.let { last ->
            fun turn(i: Int) = wrapped(Math.toDegrees((orientation[i] - last[i]).toDouble()))
            vrApi.moveViewingDirection(Vector3(x = turn(1), y = turn(0), z = turn(2)))
        }
        lastOrientation = orientation
    }

    private fun keptInWindow(direction: ViewingDirection): ViewingDirection {
        val window = vrConfig?.viewingWindow ?: return direction
        return direction.copy(
            pitch = direction.pitch.coerceAtLeast(window.minPitch).coerceAtMost(window.maxPitch),
            yaw = direction.yaw.coerceAtLeast(window.minYaw).coerceAtMost(window.maxYaw),
        )
    }

    override fun dispose() {
        handler.removeCallbacks(frame)
        sensorManager?.unregisterListener(rotationListener)
        vrApi.viewingDirection = null
    }

    private companion object {
        /** About one frame at 60 frames per second. */
        const val FRAME_MS = 16L

        /** An angle in degrees as one in [-180, 180). */
        fun wrapped(degrees: Double) = ((degrees % 360 + 540) % 360) - 180

        fun angleBetween(a: ViewingDirection, b: ViewingDirection) =
            maxOf(abs(wrapped(a.pitch - b.pitch)), abs(wrapped(a.yaw - b.yaw)), abs(wrapped(a.roll - b.roll)))
    }
}
