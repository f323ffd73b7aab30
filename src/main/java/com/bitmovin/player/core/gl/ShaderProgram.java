/*
 * Links the given compiled shaders into one GLES20 program and keeps its id. Creation fails with a
 * RuntimeException if GL returns id 0. A link failure is logged with the program info log, and the
 * program is deleted before the exception is thrown.
 */
package com.bitmovin.player.core.gl;

import android.opengl.GLES20;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShaderProgram {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShaderProgram.class);

    private int programId;

    public ShaderProgram(Shader... shaders) {
        programId = GLES20.glCreateProgram();
        // glCreateProgram returns 0 when it fails, so no usable program exists at this point.
        if (programId == 0) {
            throw new RuntimeException("failed creating program");
        }

        // attach the shaders
        for (Shader shader : shaders) {
            GLES20.glAttachShader(programId, shader.getShaderId());
        }
        // Linking happens only after every shader has been attached. Attaching a shader after
        // linking would not change this program.
        GLES20.glLinkProgram(programId);

        int[] result = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, result, 0);
        if (result[0] != GLES20.GL_TRUE) {
            LOGGER.warn("Could not link program: " + GLES20.glGetProgramInfoLog(programId));
            // The program is deleted before throwing, so a failed link leaves no GL program
            // behind.
            GLES20.glDeleteProgram(programId);
            throw new RuntimeException("failed creating program");
        }
    }

    public int getProgramId() {
        return programId;
    }
}
