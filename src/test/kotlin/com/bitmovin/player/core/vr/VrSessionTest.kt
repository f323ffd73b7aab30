/*
 * Runs the VR view of a loaded source on the main looper's clock, recording only events whose
 * class names begin with Vr. The source's VR config sets where the view starts and the window it
 * is held in. The first test sets and moves the direction and checks which change events come and
 * when. The second turns the view through rotation vector readings from a registered sensor, but
 * only while the gyroscope is enabled.
 */
package com.bitmovin.player.core.vr

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventListener
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrViewingWindowConfig
import com.bitmovin.player.api.vr.orientation.Vector3
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class VrSessionTest {
    /**
     * Kept in arrival order, so the tests compare exact sequences.
     */
    private val events = mutableListOf<String>()
    private val player = Player.create(RuntimeEnvironment.getApplication()).apply {
        on(Event::class.java, EventListener { it::class.simpleName!!.let { name -> if (name.startsWith("Vr")) events += name } })
        load(
            SourceConfig("http://localhost/content.mpd", SourceType.Dash).apply {
                // Start yaw 30; the tests expect yaw held to -90..90 and pitch to -45..45.
                vrConfig = VrConfig(startPosition = 30.0, viewingWindow = VrViewingWindowConfig(-90.0, 90.0, -45.0, 45.0))
            },
        )
    }
    private val vr = player.vr

    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun `the view starts at the start position and a set direction past the threshold is reported once an interval, kept in the window`() {
        assertEquals(ViewingDirection(pitch = 0.0, roll = 0.0, yaw = 30.0), vr.viewingDirection)
        // A 4 degree turn from 30 raises no event in 500 ms, since it stays under the change
        // threshold.
        vr.viewingDirection = ViewingDirection(pitch = 0.0, roll = 0.0, yaw = 34.0)
        runFor(500)
        assertEquals(emptyList<String>(), events)

        vr.viewingDirection = ViewingDirection(pitch = 60.0, roll = 0.0, yaw = 120.0)
        runFor(50)
        // Pitch 60 and yaw 120 are clamped to the window edges 45 and 90.
        assertEquals(ViewingDirection(pitch = 45.0, roll = 0.0, yaw = 90.0), vr.viewingDirection)
        // From 45 and 90 this goes to pitch 10 and yaw 50.
        vr.moveViewingDirection(Vector3(-35.0, -40.0, 0.0))
        runFor(100)
        assertEquals(listOf("VrViewingDirectionChange"), events)
        runFor(500)
        // Two turns close together give one Change within 100 ms, a second Change only later, and
        // then one Changed.
        assertEquals(listOf("VrViewingDirectionChange", "VrViewingDirectionChange", "VrViewingDirectionChanged"), events)
        assertEquals(ViewingDirection(pitch = 10.0, roll = 0.0, yaw = 50.0), vr.viewingDirection)

        // A source without a VR config has no VR view.
        player.load(SourceConfig("http://localhost/content.mpd", SourceType.Dash))
        assertEquals(null, vr.viewingDirection)
    }

    @Test
    fun `stereo gives its event and the device's rotation turns the view while the gyroscope is enabled`() {
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        // A rotation vector sensor added to the shadow manager, so that enabling the gyroscope has
        // a sensor to listen to.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensorManager).addSensor(sensor)
        // The device turned about its vertical axis by [degrees].
        fun turnDevice(degrees: Double) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(floatArrayOf(0f, 0f, sin(Math.toRadians(degrees / 2)).toFloat(), cos(Math.toRadians(degrees / 2)).toFloat()))
                .build(),
        )

        vr.isStereo = true
        vr.isGyroscopeEnabled = true
        runFor(50)
        // The reading at 0 degrees comes first; the 20 degree turn after it takes yaw from the
        // start of 30 to 10.
        turnDevice(0.0)
        turnDevice(20.0)
        runFor(50)
        assertEquals(10.0, vr.viewingDirection!!.yaw, 0.001)
        // 50 ms after the turn there is only one Change and no Changed yet.
        assertEquals(listOf("VrStereoChanged", "VrViewingDirectionChange"), events)

        vr.isGyroscopeEnabled = false
        runFor(50)
        turnDevice(60.0)
        runFor(50)
        assertEquals(10.0, vr.viewingDirection!!.yaw, 0.001)
    }
}
