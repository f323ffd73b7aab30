// Stand-in for the library's 360° renderer (a renderer, not rebuilt): the default VrRenderer behind the player's
// VrRendererWrapper. It keeps the viewing direction, stereo and video size it is given and draws nothing; when its
// GL surface is created it builds its shader program with core/gl's Shader and ShaderProgram.
package com.bitmovin.player.core.vr

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.bitmovin.player.api.vr.VrRenderer
import com.bitmovin.player.api.vr.orientation.ViewingDirection
import com.bitmovin.player.core.gl.Shader
import com.bitmovin.player.core.gl.ShaderProgram
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

internal class DefaultVrRenderer : VrRenderer, GLSurfaceView.Renderer {
    var viewingDirection: ViewingDirection? = null
        private set
    var isStereo = false
        private set
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    var program: ShaderProgram? = null
        private set

    override fun setViewingDirection(direction: ViewingDirection) {
        viewingDirection = direction
    }

    override fun setStereo(isStereo: Boolean) {
        this.isStereo = isStereo
    }

    override fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        program = ShaderProgram(Shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER), Shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {}

    override fun onDrawFrame(gl: GL10?) {}

    private companion object {
        const val VERTEX_SHADER = """
            uniform mat4 uMvpMatrix;
            attribute vec4 aPosition;
            attribute vec2 aTextureCoordinate;
            varying mediump vec2 vTextureCoordinate;
            void main() {
                gl_Position = uMvpMatrix * aPosition;
                vTextureCoordinate = aTextureCoordinate;
            }"""
        const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES uTexture;
            varying mediump vec2 vTextureCoordinate;
            void main() {
                gl_FragColor = texture2D(uTexture, vTextureCoordinate);
            }"""
    }
}
