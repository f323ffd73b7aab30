/*
 * Compiles one GLES20 shader from source text. Before compiling, the source is rewritten to use
 * highp instead of mediump when the device reports usable high float precision for that shader
 * type. If compilation fails, the shader object is deleted and a RuntimeException carries the
 * driver's info log. The resulting id is what ShaderProgram attaches.
 */
package com.bitmovin.player.core.gl;

import android.opengl.GLES20;

public class Shader {

    private int shaderId;
    private int type;

    /**
     * Constructor automatically compiles a shader from its source
     *
     * @param type   Either GL_VERTEX_SHADER or GL_FRAGMENT_SHADER
     * @param source The source as string
     */
    public Shader(int type, String source) {
        this.type = type;
        // The precision is rewritten before the source is uploaded, because the source cannot be
        // changed after glShaderSource without uploading it again.
        source = adjustPrecision(type, source);
        shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);

        final int[] result = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, result, 0);
        if (result[0] == GLES20.GL_FALSE) {
            String infoLog = GLES20.glGetShaderInfoLog(shaderId);
            // The failed shader is deleted before throwing, so the GL object does not outlive the
            // exception.
            GLES20.glDeleteShader(shaderId);
            throw new RuntimeException("Could not compile shader " + type + ": " + infoLog);
        }
    }

    /**
     * Queries GL_HIGH_FLOAT for the target shader type. A zero precision or a zero range bound is
     * treated as no high float support, and the source is then returned unchanged.
     */
    public static String adjustPrecision(int target, String shaderSource) {
        int[] range = new int[2];
        int[] precision = new int[1];
        GLES20.glGetShaderPrecisionFormat(
                target,
                GLES20.GL_HIGH_FLOAT,
                range,
                0,
                precision,
                0
        );

        // Upgrade mediump to highp only if high float precision is supported.
        boolean allSupported = precision[0] != 0 && range[0] != 0 && range[1] != 0;
        if (allSupported) {
            // replaceAll uses a regular expression and replaces every occurrence of the text
            // "mediump", including any inside comments or longer identifiers.
            String highPrecisionShaderSource = shaderSource.replaceAll("mediump", "highp");
            return highPrecisionShaderSource;
        } else {
            return shaderSource;
        }
    }

    public int getShaderId() {
        return shaderId;
    }
}
