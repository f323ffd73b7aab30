/*
 * Checks Shader.adjustPrecision against a Robolectric shadow of GLES20 whose high float precision
 * format the test sets. When the fragment stage reports a nonzero range, each mediump in this
 * source becomes highp. A zero at the range's end leaves the source unchanged.
 */
package com.bitmovin.player.core.gl

import android.opengl.GLES20
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShaderTest.HighFloatGles::class])
class ShaderTest {
    /** A GL whose high float precision is [range] and [precision]. */
    @Implements(GLES20::class)
    class HighFloatGles {
        companion object {
            /**
             * Static state shared by all tests, so each test sets range before calling the code.
             */
            var range = intArrayOf(127, 127)
            var precision = 23

            @JvmStatic
            @Implementation
            fun glGetShaderPrecisionFormat(type: Int, precisionType: Int, r: IntArray, rOff: Int, p: IntArray, pOff: Int) {
                // Writes the range's two values and the precision at the offsets the caller gives.
                r[rOff] = range[0]
                r[rOff + 1] = range[1]
                p[pOff] = precision
            }
        }
    }

    private val source = "precision mediump float; varying mediump vec2 uv;"

    @Test
    fun mediumPrecisionBecomesHighWhereTheStageHasHighFloats() {
        HighFloatGles.range = intArrayOf(127, 127)
        assertEquals("precision highp float; varying highp vec2 uv;", Shader.adjustPrecision(GLES20.GL_FRAGMENT_SHADER, source))
    }

    @Test
    fun aZeroRangeEndKeepsTheSource() {
        HighFloatGles.range = intArrayOf(127, 0)
        assertEquals(source, Shader.adjustPrecision(GLES20.GL_FRAGMENT_SHADER, source))
    }
}
